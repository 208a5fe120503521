/*
 * Robolectric tests for the screens that show a URL: the URL, plug-in, custom, new and browser
 * activities. start opens a screen with the shared page address plus each test's extras, runs its
 * lifecycle and hands its web view to ScanTest.loaded. Tests then work the screen through shadow
 * web views, web clients, popups and dialogs. They check title and top bar, menus, file choosers,
 * web permissions, error pages and back navigation.
 */
package com.ai.ipu.mobile.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.ui.comp.menu.PathMenu;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.ai.ipu.scan.ScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UrlScreensTest {
    /**
     * Robolectric's web view records this address instead of fetching it, so the tests check it as
     * the last loaded URL.
     */
    private static final String PAGE = "http://127.0.0.1:18080/page.html";

    /**
     * Extras from the test are added after the url extra, so a test can override it.
     * OpenUrlActivity exposes its web view as a field, while the other screens return it from
     * getCurrentWebView.
     */
    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", PAGE).putExtras(extras);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ScanTest.loaded(activity instanceof OpenUrlActivity ? ((OpenUrlActivity) activity).webView
                : ((com.ai.ipu.mobile.frame.activity.IpuMobileActivity) activity).getCurrentWebView());
        return activity;
    }

    @Test
    public void urlActivityTopBarMenuAndResult() {
        // With buttons [true,false,true] the screen has two menu items, and "red" must become the
        // opaque colour 0xFFFF0000 checked below.
        IpuUrlActivity activity = start(IpuUrlActivity.class, new Intent().putExtra("title", "标题")
                .putExtra("topbarbg", "red").putExtra("buttons", "[true,false,true]"));
        assertEquals("标题", ((TextView) activity.findViewById(R.id.tv_url_title)).getText());
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.topbar_url).getBackground()).getColor());
        WebView web = activity.getCurrentWebView();
        // The page's web view must be the flipper's current view.
        assertSame(web, activity.getFlipperLayout().getCurrView());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // two menu items: "more" drops the popup down; copy link puts the page address on the clipboard
        activity.findViewById(R.id.btn_url_more).performClick();
        // The menu popup is found through the application shadow, which tracks the last popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.copylink_popup).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // back without web history closes with status 1
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void urlActivityFileChooserAndWebPermissions() {
        IpuUrlActivity activity = start(IpuUrlActivity.class, new Intent());
        WebChromeClient chrome = shadowOf(activity.getCurrentWebView()).getWebChromeClient();
        final Uri[][] chosen = new Uri[1][];
        // Asking for a file opens a bottom popup; choosing the album starts an ACTION_PICK
        // activity.
        chrome.onShowFileChooser(activity.getCurrentWebView(), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new Params());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked image's URI must come back to the page as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] {image}, chosen[0]);

        final String[][] granted = new String[1][];
        // The page asks for video capture and protected media ID; only video capture must be
        // granted.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(PAGE);
            }

            public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID};
            }

            public void grant(String[] resources) {
                granted[0] = resources;
            }

            public void deny() {
            }
        });
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);
    }

    @Test
    public void urlActivityCameraChooserCancelled() {
        IpuUrlActivity activity = start(IpuUrlActivity.class, new Intent());
        // Starting from "none" means the null checked below proves the callback was called with
        // null, not skipped.
        final Object[] chosen = {"none"};
        ((IpuUrlActivity.CameraWebClient) shadowOf(activity.getCurrentWebView()).getWebChromeClient())
                .openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        chosen[0] = value;
                    }
                }, "image/*", "camera");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must ask the camera to write to a file: URI.
        assertEquals("file", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Cancelling the camera must answer the chooser with null.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void urlActivityWithoutTopBarReturnsThroughFloatButton() {
        IpuUrlActivity activity = start(IpuUrlActivity.class, new Intent().putExtra("isShowTopBar", false));
        // Idling lets posted work run, such as the float button being added as the last child of
        // the content view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.topbar_url).getVisibility());
        ViewGroup content = activity.findViewById(android.R.id.content);
        FloatButton button = (FloatButton) content.getChildAt(content.getChildCount() - 1);
        // a tap on the button opens its (empty) menu, which FloatButton turns into a click
        button.openMenu(PathMenu.Position.CENTER);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the "return to main app" dialog must finish the activity.
        assertEquals("返回主应用", shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal chooser parameters: open mode, images only, no capture.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[] {"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    @Test
    public void custUrlActivityShowsEscapedErrorPage() {
        IpuCustUrlActivity activity = start(IpuCustUrlActivity.class, new Intent());
        WebView web = activity.getCurrentWebView();
        // The error text holds HTML tags, and the loaded error page must show them escaped along
        // with errorCode:-6.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "<b>timeout</b>", PAGE);
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html, html.contains("&lt;b&gt;timeout&lt;/b&gt;") && html.contains("errorCode:-6"));
    }

    @Test
    public void newUrlActivityKeepsWebViewOnTheStack() {
        // a colour that is neither "#RRGGBB" nor a colour resource keeps the default black title
        IpuNewUrlActivity activity = start(IpuNewUrlActivity.class, new Intent().putExtra("moreButtons", "[false,false,false,true]")
                .putExtra("textcolor", "#abc"));
        assertEquals(android.graphics.Color.BLACK, ((TextView) activity.findViewById(R.id.tv_url_title)).getCurrentTextColor());
        WebView web = activity.getCurrentWebView();
        // This screen's web view must also be the flipper's current view.
        assertSame(web, activity.getFlipperLayout().getCurrView());
        // no title extra: the page's own title is shown
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", ((TextView) activity.findViewById(R.id.tv_url_title)).getText());
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        // Once the page has finished with no history to return to, the back button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_url_back).getVisibility());
    }

    @Test
    public void plugAndBrowserScreensWalkHistoryThenClose() {
        IpuUrlPlugActivity plug = start(IpuUrlPlugActivity.class, new Intent());
        ShadowWebView web = shadowOf(plug.getCurrentWebView());
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(plug.getCurrentWebView().getSettings().getDomStorageEnabled());
        // Two history entries let the first back press go back in the web view; the second, with
        // no page left behind it, finishes the screen.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory(PAGE + "?2");
        plug.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        plug.onBackPressed();
        assertTrue(plug.isFinishing());

        IpuBrowserActivity browser = start(IpuBrowserActivity.class, new Intent());
        assertEquals(PAGE, shadowOf(browser.webView).getLastLoadedUrl());
        // The browser's home button must close the screen.
        browser.btnHome.performClick();
        assertTrue(browser.isFinishing());
    }
}
