/*
 * Starts ApkInstaller with the APK path under its file extra, and the activity does the install.
 */
@file:JvmName("ApkInstallerKt")

package com.ai.ipu.mobile.app

import android.content.Context
import android.content.Intent

fun installAPK(context:Context, apkFilePath:String){
    Intent(context, ApkInstaller::class.java).let {
        it.putExtra(ApkInstaller.EXTRA_APK_FILE_PATH, apkFilePath)
        context.startActivity(it)
    }
}
