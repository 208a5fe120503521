/*
 * Passes the first decoded text straight to finishWithResult without collecting anything.
 */
package com.ai.ipu.scan.activity;

/**
 * 单次扫描：识别到第一个码即返回其文字
 */
public class CaptureSingleActivity extends CaptureActivity {

    @Override
    protected void onDecoded(String text) {
        finishWithResult(text);
    }
}
