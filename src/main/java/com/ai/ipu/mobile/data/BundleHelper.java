/*
 * Reads typed extras from the Intent that launched the given activity, returning the caller's
 * default when there are no extras, the key is absent, or the stored value has a different type.
 * Extras are fetched anew on every call, so each call sees the activity's current Intent.
 */
package com.ai.ipu.mobile.data;

import android.app.Activity;
import android.os.Bundle;

public class BundleHelper {

    private Activity activity;

    public BundleHelper(Activity activity) {
        this.activity = activity;
    }

    public String getStringProperty(String name, String defValue) {
        String property = defValue;
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return property;
        }

        String value = bundle.getString(name);
        if (value == null) {
            return property;
        }
        return value;
    }

    public int getIntegerProperty(String name, int defValue) {
        int property = defValue;
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return property;
        }

        // Only a value stored as an Integer counts; a String extra such as "5" is not parsed and
        // yields defValue.
        Integer value = bundle.get(name) instanceof Integer ? (Integer) bundle.get(name) : null;
        if (value == null) {
            return property;
        }
        return value;
    }

    public boolean getBooleanProperty(String name, boolean defValue) {
        boolean property = defValue;
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            return property;
        }

        // As with integers, a value of any other type, such as the String "true", falls back to
        // defValue.
        Boolean value = bundle.get(name) instanceof Boolean ? (Boolean) bundle.get(name) : null;
        if (value == null) {
            return property;
        }
        return value;
    }
}
