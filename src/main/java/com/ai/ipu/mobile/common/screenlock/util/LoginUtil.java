/*
 * Stores the gesture password and user name as strings in the private "LocusPassword"
 * shared-preferences file, under the keys "password" and "userName". A missing entry reads back as
 * an empty string. resetPassword clears the password by writing an empty string instead of
 * removing the key, so after a reset a read cannot tell it apart from a password that was never
 * set.
 */
package com.ai.ipu.mobile.common.screenlock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginUtil {  
    //保存Login的preference名  
    public static final String passfileName = "LocusPassword";  

    /** 
     * 获取手势密码 
     */  
    public static String getPassword(Context context) {  
        SharedPreferences password = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);  
        return password.getString("password", "");  
    }  

    /** 
     * 重置手势密码 
     */  
    public static void resetPassword(Context context) {  
        SharedPreferences passwordTmp = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = passwordTmp.edit();  
        editor.putString("password", "");  
        // commit writes synchronously and returns whether the write succeeded, but that result is
        // ignored here.
        editor.commit();  
    }  

    /** 
     * 获取用户名 
     */  
    public static String getUserName(Context context) {  
        SharedPreferences userName = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);  
        return userName.getString("userName", "");  

    }  
    
    /** 
     * 设置用户名 
     */  
    public static void reSetUserName(Context context, String userNamePara) {  
        SharedPreferences userName = context.getSharedPreferences(passfileName, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = userName.edit();  
        editor.putString("userName", userNamePara);  
        editor.commit();
    }  
}
