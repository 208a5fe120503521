/*
 * Base activity that hosts a React Native view: on create it takes the page from the intent,
 * builds the ReactInstanceManager and root view through RnUtil, and registers itself as the
 * current activity. Lifecycle callbacks are forwarded to RnUtil, and in dev mode a translucent,
 * draggable overlay button that opens the dev options dialog is added on resume and removed on
 * pause. Activity results go either to the overlay-permission check or to the single listener
 * stored by the three-argument startActivityForResult, which is cleared after one delivery. Back
 * presses go to React first when a manager exists.
 */
package com.ai.ipu.mobile.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ai.ipu.mobile.rn.config.RnConfig;
import com.ai.ipu.mobile.rn.interfaces.ActivityResultListener;
import com.ai.ipu.mobile.rn.util.CurrentActivity;
import com.ai.ipu.mobile.rn.util.RnUtil;
import com.ai.ipu.mobile.rn.view.IpuReactRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public abstract class IpuRnActivity extends Activity implements DefaultHardwareBackBtnHandler {
    /**
     * Request code that marks the overlay permission screen's result in onActivityResult.
     */
    private final int OVERLAY_REQUEST_CODE = 777;
    /**
     * Receives the next activity result that is not the overlay request; set by the three-argument
     * startActivityForResult and cleared after one delivery.
     */
    protected ActivityResultListener callbackRnModule;
    protected ReactInstanceManager reactInstanceManager;
    /**
     * Page name given to buildRnView; stays "BASIC" unless the intent carries a "page" extra.
     */
    protected String pageAction = "BASIC";
    protected List<ReactPackage> extraReactPkgs = null;
    private Button devButton;
    private IpuReactRootView mReactRootView;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;

    public ReactInstanceManager getIpuReactInstanceManager() {
        return reactInstanceManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before buildRnView, because it decides which page is built.
        this.initPageAction();
        reactInstanceManager = RnUtil.buildReactInstanceManager(this);
        // Settings.canDrawOverlays exists from API 23; when overlays are not allowed, the user is
        // sent to the overlay settings screen, which the dev button needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        mReactRootView = RnUtil.buildRnView(this, pageAction);
        setContentView(mReactRootView);
        // onDestroy clears this only while it still points at this activity, so an activity
        // registered later is kept.
        CurrentActivity.set(this);
    }

    protected void initPageAction() {
        String page = getIntent().getStringExtra("page");
        if (page != null) {
            pageAction = page;
        }
    }

    /**
     * Subclasses can override this to give React another back handler; the default is this
     * activity.
     */
    protected DefaultHardwareBackBtnHandler createBackBtnHandler() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        RnUtil.onHostResume(this, createBackBtnHandler());
        // The button is added on each resume and removed on each pause, so at most one overlay
        // exists while the activity is in front.
        if (RnConfig.isRnDevEnable()) {
            addDevOptionButton(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reactInstanceManager.showDevOptionsDialog();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RnUtil.onHostPause(this);
        if (RnConfig.isRnDevEnable()) {
            removeDevOptionButton(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RnUtil.onHostDestroy(this);
        if (mReactRootView != null) {
            mReactRootView = null;
        }
        if (CurrentActivity.get() == this) {
            CurrentActivity.set(null);
        }
    }

    private void onOverlayRequested() {
        // Runs after returning from the overlay settings screen and only tells the user when
        // permission is still missing.
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Overlay permission no granted!", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPermissions() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }
    }

    /**
     * Only one listener is pending at a time; a second call before the first result arrives
     * replaces the first listener.
     */
    public void startActivityForResult(ActivityResultListener rnModuleAddr, Intent intent, int requestCode) {
        this.callbackRnModule = rnModuleAddr;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay code is checked first, so its result never reaches callbackRnModule.
        if (requestCode == OVERLAY_REQUEST_CODE) {
            onOverlayRequested();
        } else if (this.callbackRnModule != null) {
            this.callbackRnModule.onActivityResult(requestCode, resultCode, data);
            this.callbackRnModule = null;
        }
    }

    /**
     * Drags the overlay dev button with the finger; it returns false each time, so the button's
     * own touch handling and click still run.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        int viewX;
        int viewY;
        boolean isDrag;
        int screenWidth;
        int screenHeight;
        int contentTopHeight;
        long touchStartTime;
        DisplayMetrics dm;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Screen size and the content area's top offset are read on the first touch and then
            // kept for the life of this listener.
            if (dm == null){
                dm = new DisplayMetrics();
                contentTopHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
                screenWidth = dm.widthPixels;
            }
            int viewWidth = v.getWidth();
            int viewHeight = v.getHeight();
            int action = event.getAction();
            int x ;
            int y ;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartTime = System.currentTimeMillis();
                    // Window position at press time; the drag threshold below is measured from the
                    // button centre at this position.
                    viewX = mWindowParams.x;
                    viewY = mWindowParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //加入timeflag，在手指按下后的指定时间内识别不进行拖动
                    if (300 > System.currentTimeMillis() - touchStartTime){
                        break;
                    }
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    //大于控件宽（高）的八分之一视为移动
                    if (!isDrag && (Math.abs((viewX + viewWidth/2) - x ) > viewWidth/8
                            || Math.abs((viewY+contentTopHeight-viewHeight/2) - y) > viewHeight/8)){
                        // E.g. a button 160 wide and 80 high starts dragging once the finger is
                        // more than 20 px horizontally or 10 px vertically from that centre.
                        isDrag = true;
                    }
                    if (isDrag) {
                        // Centres the button on the finger; y also has the content top removed,
                        // e.g. y 500, height 80 and top 60 give newY 400.
                        int newX = x - viewWidth / 2;
                        int newY;
                        if (y < contentTopHeight + (viewHeight / 2)){
                            newY = 0;
                        }else {
                            newY = y - (viewHeight / 2) - contentTopHeight;
                        }
                        // Clamps to the edges: with screen width 1080 and button width 160, x at
                        // or below 80 gives 0 and x at or above 1000 gives 920; near the bottom, y
                        // is pinned so the button ends at the screen bottom.
                        if (screenHeight - y - (viewHeight / 2) <= 0){
                            newY = screenHeight - contentTopHeight - viewHeight;
                        }
                        if (x <= viewWidth / 2){
                            newX = 0;
                        }
                        if (x>=screenWidth - viewWidth / 2){
                            newX = screenWidth - viewWidth;
                        }
                        mWindowParams.x = newX;
                        mWindowParams.y = newY;
                        mWindowManager.updateViewLayout(v, mWindowParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Reset on release, so the next gesture must pass the threshold again.
                    if (isDrag){
                        isDrag = false;
                    }
                    break;
            }
            return false;
        }
    };

    protected void addDevOptionButton(Context context, View.OnClickListener opt) {
        // Without overlay permission, nothing is added and devButton stays null, so
        // removeDevOptionButton does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used from API 26; older versions use TYPE_SYSTEM_ALERT.
        mWindowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so key input keeps going to the activity window.
        mWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.alpha = 0.3f;
        Button b = new Button(context);
        b.setText("DEV_OPT");
        b.setOnClickListener(opt);
        // The touch listener moves the button through mWindowParams and mWindowManager, which are
        // set above, so they must exist before any touch.
        b.setOnTouchListener(touchListener);
        mWindowManager.addView(b, mWindowParams);
        this.devButton = b;
    }

    protected void removeDevOptionButton(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The null check turns removal into a no-op when no button was added or it was already
        // removed.
        if (this.devButton != null) {
            wm.removeView(this.devButton);
            this.devButton = null;
        }
    }

    public String indexPath() {
        return RnConfig.getIndexPath();
    }

    @Override
    public void onBackPressed() {
        // The system default back action runs here only when no React manager was built.
        if (reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the Activity default directly, skipping the React routing in onBackPressed.
     */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    public List<ReactPackage> getExtraReactPkgs() {
        return extraReactPkgs;
    }

    /**
     * Stays null unless a subclass sets it.
     */
    protected void setExtraReactPkgs(List<ReactPackage> extraReactPkgs) {
        this.extraReactPkgs = extraReactPkgs;
    }
}
