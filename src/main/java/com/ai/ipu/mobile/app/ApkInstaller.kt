/*
 * Installs or updates an APK from a file path passed in the launching intent, using a
 * PackageInstaller session. onCreate hands the path to installAPK. installAPK reads the archive's
 * package name to choose the progress text, streams the file into a new session and commits it
 * with a PendingIntent aimed back at this activity. The session's status then arrives in
 * onNewIntent: a pending user action launches the confirmation screen, and success or failure
 * replaces the progress dialog with a hint dialog whose OK button finishes the activity.
 */
package com.ai.ipu.mobile.app

import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ai.ipu.mobile.basic.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class ApkInstaller : AppCompatActivity() {
    private var dialogInstalling: Dialog? = null
    private var sessionInstall: PackageInstaller.Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_client)

        // Without the path extra nothing is installed, and only the layout is shown.
        intent.getStringExtra(EXTRA_APK_FILE_PATH)?.let {
            installAPK(it)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the latest status delivery.
        setIntent(intent)

        // The action matches the one installAPK builds for its PendingIntent, so other intents are
        // ignored.
        if ("$packageName.ipu.update.client" == intent.action) {
            // A missing status defaults to STATUS_FAILURE, which falls into the else branch.
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)

            System.out.println("$status  $message")
            when (status) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    val confirmationIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT);
                    System.out.println(confirmationIntent)
                    // Only a confirmation screen that resolves to a system app's activity is
                    // launched; otherwise nothing happens and the progress dialog stays.
                    if (confirmationIntent != null && isSystemActivity(confirmationIntent)) {
                        startActivity(confirmationIntent);
                    }
                }
                PackageInstaller.STATUS_SUCCESS -> {
                    showHintDialog(getString(R.string.apk_installer_success))
                }
                else -> {
                    showHintDialog(getString(R.string.apk_installer_fail) + "：$status", message.toString())
                }
            }
        }
    }

    private fun isSystemActivity(target: Intent): Boolean {
        val info = target.resolveActivityInfo(packageManager, 0) ?: return false
        // Tests the FLAG_SYSTEM bit of the resolving app's flags.
        return info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
    }

    private fun showHintDialog(tile: String, msg: String? = null) {
        // Closes the progress dialog first, so only the result dialog remains.
        dismissInstallDialog()
        AlertDialog.Builder(this)
            .setTitle(tile)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                finish()
            }
            .show()
    }

    private fun addApkToInstallSession(apkFile: File, session: PackageInstaller.Session) {
        try {
            // Offset 0 and length -1 open the session entry with an unknown length.
            session.openWrite(apkFile.name, 0, -1).use { out ->
                FileInputStream(apkFile).use { input ->
                    val buf = ByteArray(16 * 1024)
                    // Copies in 16 KB chunks until read returns -1; a 40,000-byte file takes two
                    // full chunks and a final write of 7,232 bytes.
                    while (true) {
                        val byteCount: Int = input.read(buf)
                        if (byteCount < 0) {
                            break
                        }
                        out.write(buf, 0, byteCount)
                    }
                }
            }
        } catch (e: IOException) {
            // The error is printed and not rethrown, so installAPK goes on to commit.
            e.printStackTrace()
        }
    }

    private fun installAPK(filePath: String) {
        val apkFile = File(filePath)

        //开始安装前判断是否是安装还是升级
        val info = packageManager.getPackageArchiveInfo(filePath, 0);
        // An archive that cannot be parsed gives null here, so isUpdate is false and the dialog
        // says installing.
        val packageName = info?.packageName
        val isUpdate = this@ApkInstaller.packageName == packageName;

        showInstallDialog(isUpdate)
        val packageInstaller = packageManager.packageInstaller
        val sessionParams = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)

        var session: PackageInstaller.Session
        try {
            val sessionId = packageInstaller.createSession(sessionParams)
            session = packageInstaller.openSession(sessionId)!!
            // Kept in the field so the catch block can abandon it.
            sessionInstall = session

            addApkToInstallSession(apkFile, session)

            // Create an install status receiver.
            val intent = Intent("${this@ApkInstaller.packageName}.ipu.update.client")
                .setPackage(this@ApkInstaller.packageName)
            // Sends the session result to this activity, where onNewIntent reads it.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
            val statusReceiver = pendingIntent.intentSender

            // Commit the session .
            session.commit(statusReceiver)

        } catch (e: IOException) {
            e.printStackTrace()
            // Abandoning discards the partly written session before it is closed and cleared.
            sessionInstall?.abandon()
            sessionInstall?.close()
            sessionInstall = null
            showHintDialog(getString(R.string.apk_installer_fail), e.message)
        }
    }

    private fun showInstallDialog(isUpdate: Boolean) {
        val message = if (isUpdate)
            getString(R.string.apk_installer_updating)
        else getString(R.string.apk_installer_installing);

        val dialogView = layoutInflater.inflate(R.layout.install_hint, null)
        dialogView.findViewById<TextView>(R.id.text).text = message
        dialogInstalling = AlertDialog.Builder(this)
            .setTitle(R.string.apk_installer_dlg_title)
            .setView(dialogView)
            .show()
    }


    private fun dismissInstallDialog() {
        dialogInstalling?.dismiss()
    }

    companion object {
        const val ACTION_CLIENT_UPDATE = ".ipu.update.client"
        /**
         * installAPK(Context, String) sets this key, and onCreate reads it.
         */
        const val EXTRA_APK_FILE_PATH = "file"
        const val TAG = "IPU_APK_INSTALL"
    }

}
