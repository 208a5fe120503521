/*
 * Plugin that reports whether the device can use fingerprint authentication and runs one
 * authentication behind a FingerprintDialog. fingerprintAuthentication checks support, builds and
 * shows the dialog, then starts listening. The callback object reports results through callback,
 * and the dialog's dismiss listener cancels the listening signal. isFinger must run before
 * startListening, because it assigns the manager field that authenticate uses. The result codes
 * are "0" for success, "1" for error code 5, and "2" for any other error or for a device without
 * support.
 */
package com.ai.ipu.mobile.common.fingerprint;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 类名：FingerPrint
 * 功能：指纹支持
 */
public class FingerPrint extends Plugin {
    private FingerprintManagerCompat manager;//指纹对象
    private FingerprintDialog dialog;
    private CancellationSignal mCancellationSignal;//指纹监听标志
    private Toast toast;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the plugin; what 1 marks a rejected fingerprint.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//指纹验证失败
                if (dialog != null && dialog.isShowing()) {
                    dialog.setTitle("指纹不匹配");
                }
            }
        }
    };

    public FingerPrint(IIpuMobile delegate) {
        super(delegate);
    }

    /**
     * 验证手机是否支持指纹录入
     */
    private boolean isFinger() {
        //6.0（API 23）版本以上支持
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        // 获取指纹管理的实例
        manager = FingerprintManagerCompat.from(context);
        // 判断设备是否支持指纹识别
        if (!manager.isHardwareDetected()) {
            return false;
        }
        // 判断是否已将指纹录入到系统设置中
        if (!manager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }

    protected void startListening(FingerprintManagerCompat.CryptoObject mCryptoObject) {
        // A fresh signal is made for each attempt, so stopFingerPrint cancels only the latest one.
        mCancellationSignal = new CancellationSignal();
        manager.authenticate(mCryptoObject, 0 /* flags */, mCancellationSignal, mSelfCancelled, null/**
         * handler
         */);

    }

    /**
     * 指纹录入回调
     */
    private FingerprintManagerCompat.AuthenticationCallback mSelfCancelled = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d(TAG, errMsgId + ":" + errString);
            // The dialog is closed before the result is sent, which also cancels the signal
            // through the dismiss listener.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (errMsgId == 5) {
                callback("1");
            } else {
                callback("2");
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            //显示提示信息
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, helpMsgId + ":" + helpString, Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onAuthenticationFailed() {
            // A failed match leaves the scan running; only the dialog title changes to report the
            // mismatch.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            //校验完成
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            //0 表示校验成功
            callback("0");
        }
    };

    public void fingerprintAuthentication(JSONArray args) {
        if (isFinger()) {
            String title = args.optString(0);
            String message = args.optString(1);
            String pic = args.optString(2);
            dialog = new FingerprintDialog(context);

            // optString yields "" for a missing entry, and a JSON null can arrive as the text
            // "null"; both keep the dialog's default text.
            if (title != null && !"null".equals(title) && !"".equals(title)) {
                dialog.setTitle(title);
            }
            if (message != null && !"null".equals(message) && !"".equals(message)) {
                dialog.setMessage(message);
            }
            if (pic != null && !"null".equals(pic) && !"".equals(pic)) {
                int resId = getResource(pic);
                // getIdentifier returns 0 when no drawable has that name, which leaves the default
                // icon.
                if (resId != 0) {
                    Drawable drawable = context.getDrawable(resId);
                    dialog.setIcon(drawable);
                }
            }
            // Not cancelable, so Back cannot close it; only the cancel text, a result or an error
            // closes it and fires the dismiss listener.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "dialogdismiss");
                    stopFingerPrint();
                }
            });

            dialog.show();
            // A null CryptoObject asks for authentication without binding a cryptographic key.
            startListening(null);
        } else {//手机不支持
            callback("2");
        }
    }

    public void isSupportFingerprintAuthentication(JSONArray args) {
        if (isFinger()) {//手机支持
            callback("0");
        } else {//手机不支持
            callback("1");
        }

    }

    /**
     * 停止指纹监听
     */
    private void stopFingerPrint() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        // Plugin errors also close an open dialog, which cancels listening through the dismiss
        // listener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getResource(String pic) {
        // Looks the name up among the drawables of the application package; for example,
        // "fingerprinticon" yields that drawable's resource id.
        return context.getResources().getIdentifier(pic, "drawable", context.getBaseContext().getPackageName());
    }
}
