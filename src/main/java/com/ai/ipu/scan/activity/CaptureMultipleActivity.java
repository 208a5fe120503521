/*
 * Collects distinct decoded codes during continuous scanning and returns them all at once. Each
 * decoded text goes into an insertion-ordered set, so a code seen again adds nothing and does not
 * update the hint. The "done" button turns the set into a JSON array in first-seen order and hands
 * that text to finishWithResult. For example, scanning A, B, A shows counts 1 and then 2, and
 * finishing yields ["A","B"].
 */
package com.ai.ipu.scan.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 连续扫描：每个不同的码记一次，点“完成”返回全部文字（JSON 数组，按扫描顺序）
 */
public class CaptureMultipleActivity extends CaptureActivity {
    /**
     * Insertion order is kept so the returned array lists codes in the order they were first
     * scanned.
     */
    private final Set<String> results = new LinkedHashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must build its views first, because the button is added to the inherited
        // layout.
        super.onCreate(savedInstanceState);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty set yields "[]" if the button is pressed before anything is scanned.
                finishWithResult(new JSONArray(results).toString());
            }
        });
        layout.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    @Override
    protected void onDecoded(String text) {
        // add returns false for a duplicate, so repeat scans of the same code leave the hint
        // untouched.
        if (results.add(text)) {
            hint.setText("已扫描 " + results.size() + " 个：" + text);
        }
    }
}
