/*
 * Browser screen built on OpenUrlActivity: after the superclass sets up the web view, onCreate
 * moves its frameLayout into a vertical layout with the web area on top, a one-pixel gray divider,
 * then a three-button toolbar. The toolbar's back button uses the activity's back handling, home
 * closes the activity, and forward steps the webView forward when it has forward history.
 * createTopbar must run after mainLayout exists and the frame has been added, because it appends
 * the divider straight to mainLayout.
 */
package com.ai.ipu.mobile.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.ui.UiTool;

public class IpuBrowserActivity extends OpenUrlActivity {

    private LinearLayout mainLayout;

    ImageButton btnHome;    //首页

    ImageButton btnForward; //前进

    ImageButton btnBack;    //返回

    private LinearLayout  topbar;           //底部工具条

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mainLayout = new LinearLayout(this);
        // A view can have only one parent, so the frame set up by the superclass is detached
        // before it is added here, and then the page is reloaded.
        if (frameLayout.getParent() != null) {
            //把已存在的frameLayout从原父布局中移除
            ((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
            webView.loadUrl(url);    //重新加载
        }
        //设置layout朝向
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the web area take all the height left over after the
        // divider and the toolbar.
        mainLayout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1));
        //创建下面的工具条
        createTopbar();
        //把工具条加入layout
        mainLayout.addView(topbar);
        //使用layout 创建新的 view.
        setContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void createTopbar() {
        //做一个灰色的线条在工具条之上,用于把屏幕分隔.
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(UiTool.getScreenWidth(),1);
        tv.setBackgroundResource(android.R.color.darker_gray);
        mainLayout.addView(tv, vLayoutParams);

        topbar = new LinearLayout(this);
        // The toolbar height is a raw 75 pixels and is not scaled by screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiTool.getScreenWidth(), 75);
        topbar.setLayoutParams(layoutParams);
        topbar.setBackgroundResource(android.R.color.white);
        topbar.setOrientation(LinearLayout.HORIZONTAL);

        //平均分布按钮
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every button shares these params with weight 1, so the three buttons split the toolbar
        // width into equal thirds.
        btnLayoutParams.weight = 1;
        btnLayoutParams.gravity = Gravity.CENTER;

        btnBack = new ImageButton(this);
        btnBack.setImageResource(R.drawable.browser_back);
        btnBack.setBackgroundResource(android.R.color.transparent);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模拟后退事件
                onBackPressed();
            }
        });
        topbar.addView(btnBack,btnLayoutParams);

        btnHome = new ImageButton(this);
        btnHome.setImageResource(R.drawable.browser_homepage);
        btnHome.setBackgroundResource(android.R.color.transparent);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首页事件: 关闭当前页面
                IpuBrowserActivity.this.finish();
            }
        });
        topbar.addView(btnHome, btnLayoutParams);

        btnForward = new ImageButton(this);
        btnForward.setImageResource(R.drawable.browser_forward);
        btnForward.setBackgroundResource(android.R.color.transparent);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //模拟前进事件
                onForwardPressed();
            }
        });
        topbar.addView(btnForward,btnLayoutParams);

    }

    private void onForwardPressed() {
        // Does nothing when there is no web view or no forward history.
        if (webView != null && webView.canGoForward()) {
            //前进的事件，调用前进的事件
            webView.goForward();
        }
    }

}
