/*
 * Plugin entry that opens SignatureActivity for a result under request code 501. When that
 * activity returns RESULT_OK, the string in its "signature" extra is passed to callback.
 */
package com.ai.ipu.mobile.common.signature;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 电子签名
 */
public class Signature extends Plugin {

    private int SIGNATURE_SUCCESS = 501;

    public Signature(IIpuMobile mobile) {
        super(mobile);
    }

    public void getSignature(JSONArray args) throws Exception {
        Intent sign = new Intent();
        sign.setClass(context, SignatureActivity.class);
        startActivityForResult(sign, SIGNATURE_SUCCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SIGNATURE_SUCCESS && resultCode == Activity.RESULT_OK) {
            // Cancel in SignatureActivity also returns RESULT_OK but sets no extra, so
            // getStringExtra yields null and callback then receives null.
            callback(intent.getStringExtra("signature"));
        }
    }
}
