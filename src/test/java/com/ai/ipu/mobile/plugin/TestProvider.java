package com.ai.ipu.mobile.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A system content provider standing in for a test: holds nothing; each test overrides what its job reads or writes.
 */
public class TestProvider extends ContentProvider {
    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
