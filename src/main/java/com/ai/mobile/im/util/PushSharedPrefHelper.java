/*
 * Static wrappers over private-mode SharedPreferences files named by the caller. They read string
 * values, write typed values, remove keys and clear a file. Each call opens the named file, and
 * every write gathers its changes in one Editor committed with commit(), so the changes are
 * persisted when the call returns. The private put(Editor, ...) maps String, Integer, Boolean,
 * Long and Float to the typed putters. The single-value put throws on any other type, while the
 * map put skips such values.
 */
package com.ai.mobile.im.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PushSharedPrefHelper
{

    /**
     * Returns "" for a missing key; a key stored as a non-string type makes getString throw
     * ClassCastException.
     */
    public static final String get (ContextWrapper context, String name,
            String key)
    {
        SharedPreferences tmpPreferences = null;
        String tmpResult = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpResult = tmpPreferences.getString(key, "");

        return tmpResult;
    }

    public static final String get (ContextWrapper context, String name,
            String key, String defaultValue)
    {
        SharedPreferences tmpPreferences = null;
        String tmpResult = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The given default is returned only when the key is absent.
        tmpResult = tmpPreferences.getString(key, defaultValue);

        return tmpResult;
    }

    /**
     * Every requested key appears in the result, with "" for missing ones; duplicate keys in the
     * array collapse into one entry.
     */
    public static final Map get (ContextWrapper context, String name,
            String[] keys)
    {
        SharedPreferences tmpPreferences = null;
        Map tmpResult = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpResult = new HashMap();

        for (int i = 0; i < keys.length; i++)
        {
            String tmpKey = keys[i];
            Object tmpValue = tmpPreferences.getString(tmpKey, "");

            tmpResult.put(tmpKey, tmpValue);
        }

        return tmpResult;
    }

    /**
     * An unsupported value type throws before commit, so nothing is written to the file.
     */
    public static final void put (ContextWrapper context, String name,
            String key, Object value)
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        put(tmpEditor, key, value);

        tmpEditor.commit();
    }

    /**
     * Values of unsupported types, and nulls, are skipped; all accepted entries are written
     * together in one commit.
     */
    public static final void put (ContextWrapper context, String name,
            Map preferences)
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        Iterator tmpIterator = preferences.keySet().iterator();

        while (tmpIterator.hasNext())
        {
            String tmpKey = tmpIterator.next().toString();
            Object tmpValue = preferences.get(tmpKey);

            put(tmpEditor, tmpKey, tmpValue, false);
        }

        tmpEditor.commit();
    }

    private static final void put (Editor editor, String name, Object value)
    {
        put(editor, name, value, true);
    }

    /**
     * A null value matches no instanceof branch and falls to the else, just as a Double does,
     * since no double putter exists.
     */
    private static final void put (Editor editor, String name, Object value,
            boolean isThrowException)
    {
        if (value instanceof String)
        {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer)
        {
            editor.putInt(name, ((Integer) value).intValue());
        } else if (value instanceof Boolean)
        {
            editor.putBoolean(name, ((Boolean) value).booleanValue());
        } else if (value instanceof Long)
        {
            editor.putLong(name, ((Long) value).longValue());
        } else if (value instanceof Float)
        {
            editor.putFloat(name, ((Float) value).floatValue());
        } else
        {
            if (isThrowException)
            {
                throw new RuntimeException("PushSharedPrefHelper not support stored object");
            }
        }
    }

    /**
     * Removing a key that does not exist leaves the file unchanged.
     */
    public static final void remove (ContextWrapper context, String name,
            String key)
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        tmpEditor.remove(key);

        tmpEditor.commit();
    }

    /**
     * All listed keys are removed in one commit; an empty array commits no changes.
     */
    public static final void remove (ContextWrapper context, String name,
            String[] keys)
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        int i = 0;
        int tmpLength = keys.length;

        for (; i < tmpLength; i++)
        {
            String tmpKey = keys[i];

            tmpEditor.remove(tmpKey);
        }
        tmpEditor.commit();
    }

    /**
     * If getString throws JSONException part way through, commit is not reached and no key is
     * removed.
     */
    public static final void remove (ContextWrapper context, String name,
            JSONArray keys) throws JSONException
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        int i = 0;
        int tmpLength = keys.length();

        for (; i < tmpLength; i++)
        {
            String tmpKey = keys.getString(i);

            tmpEditor.remove(tmpKey);
        }
        tmpEditor.commit();
    }

    /**
     * 清除指定的 Preference 配置文件中的内容
     * 
     * @param name
     *            配置文件名称
     */
    public static final void clear (ContextWrapper context, String name)
    {
        SharedPreferences tmpPreferences = null;
        Editor tmpEditor = null;

        tmpPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        tmpEditor = tmpPreferences.edit();

        // Removes every key in the named file, but the file itself stays.
        tmpEditor.clear();
        tmpEditor.commit();
    }

}
