/*
 * Covers plug-in actions that open a screen or dialog and answer the page with what happened
 * there. The test feeds each screen's outcome back through shadowOf(page).receiveResult, clicks in
 * dialogs, or handler messages, then awaits the page callback the action answers with. started()
 * waits for and takes the next activity started for a result, so each call consumes one launch.
 * Two tests run a stub server whose files_dir points at a temporary folder, serving the files the
 * downloads and image cache fetch, and stop it in finally.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.ai.ipu.mobile.HttpTestRunner;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.common.signature.SignatureActivity;
import com.ai.ipu.mobile.common.simplemedia.activity.SARecorder;
import com.ai.ipu.mobile.common.audio.activity.AudioPlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Plug-in actions that open a screen or a dialog and answer with what the user did there. */
@RunWith(HttpTestRunner.class)
public class PluginScreensTest {

    static Intent started(PluginHost page) {
        // The action launches its screen asynchronously, so the test polls the looper first;
        // getNext then removes the launch, and the next call sees only later ones.
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 5000));
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void downloadFileSavesUnderTheAppFolderAndReportsFailures() throws Exception {
        File files = Files.createTempDirectory("files").toFile();
        Files.write(new File(files, "a.txt").toPath(), "downloaded".getBytes(StandardCharsets.UTF_8));
        Properties settings = StubServer.load(new File("stubs/server/settings.properties"));
        settings.setProperty("port", "0");
        settings.setProperty("files_dir", files.getAbsolutePath());
        StubServer server = new StubServer(settings, new File("."));
        server.start();
        try {
            PluginHost page = PluginHost.start();
            String base = "http://127.0.0.1:" + server.getPort() + "/s3xprem/files/";
            // "0" reports a saved file; the file is stored under the app's sdcard folder in the
            // named subfolder.
            assertEquals("ok:0", page.call("downloadFile", base + "a.txt", "docs"));
            File saved = new File(IpuAppInfo.getSdcardAppPath(), "docs/a.txt");
            assertEquals("downloaded", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            // A file the server lacks answers "1" and leaves no file behind.
            assertEquals("ok:1", page.call("downloadFile", base + "missing.txt", "docs"));
            assertFalse(new File(IpuAppInfo.getSdcardAppPath(), "docs/missing.txt").exists());
            // A folder name that climbs out of the app folder is refused with "1" as well.
            assertEquals("ok:1", page.call("downloadFile", base + "a.txt", "../up"));
        } finally {
            server.stop();
        }
    }

    public static class Videos extends TestProvider {
        /**
         * Ignores the URI and selection and returns the same two rows, with values in projection
         * order: a name, then a path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { "trip.mp4", "/sdcard/DCIM/trip.mp4" });
            c.addRow(new Object[] { "cat.mp4", "/sdcard/DCIM/cat.mp4" });
            return c;
        }
    }

    static AlertDialog listDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog with a list view counts, so other dialogs the screen may
            // show are skipped.
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void pickVideoListsDeviceVideosAndAnswersTheTappedOne() {
        // The fake provider is registered under the media store authority, so the action's video
        // query reaches it.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        PluginHost page = PluginHost.start();
        String cb = page.send("pickVideoPath");
        assertTrue(PluginHost.until(() -> listDialog() != null, 5000));
        AlertDialog dialog = listDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Item 1 is the second row, so the answer is that row's path.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("ok:/sdcard/DCIM/cat.mp4", page.await(cb, 5000));
    }

    @Test
    public void chooseFileAnswersOneOrSeveralPaths() throws Exception {
        PluginHost page = PluginHost.start();
        String cb = page.send("chooseFile", "image/*", false);
        Intent pick = started(page);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // With one file, the answer is the path of the returned file URI.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        assertEquals("ok:/sdcard/a.png", page.await(cb, 5000));
        cb = page.send("chooseFile", "", true);
        pick = started(page);
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("files", Uri.parse("file:///sdcard/a.png"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.png")));
        result.setClipData(clip);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);
        // With multiple selection, the ClipData items come back as a JSON array in order, with
        // slashes escaped as \/.
        assertEquals("ok:[\"\\/sdcard\\/a.png\",\"\\/sdcard\\/b.png\"]", page.await(cb, 5000));
    }

    @Test
    public void signatureAnswersTheSignedImage() {
        PluginHost page = PluginHost.start();
        String cb = page.send("getSignature");
        Intent sign = started(page);
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        shadowOf(page).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("signature", "data:image/jpg;base64,AAAA"));
        assertEquals("ok:data:image/jpg;base64,AAAA", page.await(cb, 5000));
    }

    @Test
    public void keyboardTypesIntoThePageFunction() {
        PluginHost page = PluginHost.start();
        // The options map onto the keyboard screen's "random" and "preview" extras.
        page.send("openKeyboard", "onKey", "{\"isRandom\":true,\"enablePreview\":false}");
        Intent kb = started(page);
        assertEquals(KeyboardActivity.class.getName(), kb.getComponent().getClassName());
        assertTrue(kb.getBooleanExtra("random", false));
        assertFalse(kb.getBooleanExtra("preview", true));
        Message m = Message.obtain();
        m.what = KeyboardConstants.KEYBOARD_BTN;
        Bundle b = new Bundle();
        b.putString("character", "'");
        m.setData(b);
        // A key press reaches the page as a call to the named function with the character
        // URL-escaped, so a quote arrives as %27.
        KeyboardConstants.getHandler().sendMessage(m);
        assertNotNull(page.awaitJs("(function(msg){onKey(unescape(msg));})('%27')", 5000));
        shadowOf(page).receiveResult(kb, Activity.RESULT_CANCELED, null);
        // Cancelling the keyboard screen clears the shared handler, so later key messages have
        // nowhere to go.
        assertEquals(null, KeyboardConstants.getHandler());
    }

    @Test
    public void audioRecordAnswersTheRecordingAndAudioPlayOpensThePlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PluginHost page = PluginHost.start();
        String cb = page.send("audioRecord", false);
        Intent rec = started(page);
        assertEquals(SARecorder.class.getName(), rec.getComponent().getClassName());
        // With false passed, the recorder's "autoStart" extra is false.
        assertFalse(rec.getBooleanExtra("autoStart", true));
        // The recorder's result is given with code 4004 and the recording's path in RECORD_PATH,
        // and the page receives that path.
        shadowOf(page).receiveResult(rec, 4004, new Intent().putExtra("RECORD_PATH", "/sdcard/a.3gp"));
        assertEquals("ok:/sdcard/a.3gp", page.await(cb, 5000));
        page.send("audioPlay", "/sdcard/a.3gp", true);
        Intent play = started(page);
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/a.3gp", play.getStringExtra("path"));
    }

    @Test
    public void imageCacheFetchesImagesForThePageAndSavesThemToTheAlbum() throws Exception {
        File files = Files.createTempDirectory("img").toFile();
        // Seven bytes are written, so the cached copy must also be seven bytes long.
        Files.write(new File(files, "a.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        Properties settings = StubServer.load(new File("stubs/server/settings.properties"));
        settings.setProperty("port", "0");
        settings.setProperty("files_dir", files.getAbsolutePath());
        StubServer server = new StubServer(settings, new File("."));
        server.start();
        try {
            PluginHost page = PluginHost.start();
            String url = "http://127.0.0.1:" + server.getPort() + "/s3xprem/files/a.png";
            String one = page.call("setImageWithURL", url, false);
            // A single image answers with a file: URI of the cached copy.
            assertTrue(one, one.startsWith("ok:file:"));
            assertEquals(7, new File(Uri.parse(one.substring(3)).getPath()).length());
            // several at once: one page event each, in the order they finish
            page.send("setImageWithURLs", new org.json.JSONArray().put(url).put(url + ".missing"), true);
            String ok = page.awaitJs("ipuImgDownload", 10000);
            assertNotNull(ok);
            // Two URLs give two ipuImgDownload events, one for each URL, whether or not it
            // downloads.
            assertTrue(PluginHost.until(() -> page.js.stream().filter(j -> j.contains("ipuImgDownload")).count() == 2, 10000));
            // The missing image's event carries an empty path, seen URL-encoded as "path":"".
            assertTrue(page.js.stream().anyMatch(j -> j.contains("ipuImgDownload") && j.contains("%22path%22%3A%22%22")));
            // the queued callback name of that call was taken, so the next answer reaches its own caller
            assertEquals("ok:0", page.call("saveImageToAlbum", url, 0));
            // Saving to the album puts one file in the app's image folder.
            assertEquals(1, new File(IpuAppInfo.getSdcardAppPath(), "image").list().length);
            // Clearing the cache answers null, which unquote passes through as the bare text
            // "null".
            assertEquals("ok:null", page.call("clearImageCache"));
        } finally {
            server.stop();
        }
    }
}
