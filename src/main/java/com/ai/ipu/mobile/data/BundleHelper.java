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

        Integer value = (Integer) bundle.get(name);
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

        Boolean value = (Boolean) bundle.get(name);
        if (value == null) {
            return property;
        }
        return value;
    }
}
