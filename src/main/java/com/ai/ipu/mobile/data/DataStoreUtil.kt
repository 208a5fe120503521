/*
 * Wraps a Jetpack Preferences DataStore, by default the "DEFAULT" store of the application
 * context, in callback-style string reads and writes that launch on one shared scope and return at
 * once. Reads take one snapshot of the data flow and hand the values to a callback. Writes run
 * inside a DataStore edit transaction and pass any exception message to an optional error
 * callback. Overloads without a dataStore argument fill in the application store.
 */
@file:JvmName("DataStoreUtil")

package com.ai.ipu.mobile.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.ipu.mobile.app.ApplicationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

/**
 * No dispatcher is given, so each launch runs on Dispatchers.Default and callbacks arrive off the
 * main thread.
 */
private val dataStoreScope = CoroutineScope(EmptyCoroutineContext)

fun get(key: String, callback: (String) -> Unit, defaultValue: String = "", dataStore: DataStore<Preferences> = ApplicationManager.getContext().dataStore) {
    dataStoreScope.launch {
        val keyObj = stringPreferencesKey(key)
        // A missing key maps to defaultValue, so an absent key with no default gives the empty
        // string.
        dataStore.data.map {
            it[keyObj] ?: defaultValue
        }.take(1).collect {
            callback(it)
        }
    }
}

fun get(key:String, callback:(String) -> Unit) {
    get(key, callback,dataStore = ApplicationManager.getContext().dataStore)
}

fun get(key:String, callback:(String) -> Unit, defaultValue: String) {
    get(key, callback,defaultValue, dataStore = ApplicationManager.getContext().dataStore)
}

fun get(keys: Array<String>, callback: (Map<String, String>) -> Unit, dataStore: DataStore<Preferences> = ApplicationManager.getContext().dataStore) {
    dataStoreScope.launch {
        val keyMap = HashMap<String, String>()
        dataStore.data.take(1).collect {
            for (key in keys) {
                val keyObj = stringPreferencesKey(key)
                // Absent keys are skipped rather than defaulted, so keys ["a","b"] with only "a"
                // stored yield a one-entry map.
                val value = it[keyObj] ?: continue
                keyMap[key] = value
            }
            // The callback runs once, after all requested keys have been checked.
            callback(keyMap)
        }
    }
}

fun get(keys: Array<String>, callback: (Map<String, String>) -> Unit) {
    get(keys, callback, dataStore = ApplicationManager.getContext().dataStore)
}

fun put(key: String, value: String, error: ((String) -> Unit)?, dataStore: DataStore<Preferences> = ApplicationManager.getContext().dataStore) {
    dataStoreScope.launch {
        val keyObj = stringPreferencesKey(key)
        try {
            // edit applies the change as one transaction; a failure such as an IOException lands
            // in the catch below.
            dataStore.edit {
                it[keyObj] = value
            }
        } catch (e: Exception) {
            // An exception with a null message does not reach the error callback.
            e.message?.let { error?.invoke(it) }
        }
    }
}

fun put(key: String, value: String, error: ((String) -> Unit)?) {
    put(key, value, error, dataStore = ApplicationManager.getContext().dataStore)
}

fun put(values: Map<String, String>, error: ((String) -> Unit)?, dataStore: DataStore<Preferences> = ApplicationManager.getContext().dataStore) {
    dataStoreScope.launch {
        try {
            // All entries are written in one edit, so they are committed together or not at all.
            dataStore.edit {
                for (value in values) {
                    val keyObj = stringPreferencesKey(value.key)
                    it[keyObj] = value.value
                }
            }
        } catch (e: Exception) {
            e.message?.let { error?.invoke(it) }
        }
    }
}

fun put(values: Map<String, String>, error: ((String) -> Unit)?) {
    put(values, error, dataStore = ApplicationManager.getContext().dataStore)
}

/**
 * Picks the typed key matching the runtime type of v; any other type throws
 * IllegalArgumentException.
 */
private fun buildKeyForValue(keyStr: String, v: Any): Preferences.Key<*> =
    when (v) {
        is String -> stringPreferencesKey(keyStr)
        is Int -> intPreferencesKey(keyStr)
        is Boolean -> booleanPreferencesKey(keyStr)
        is Long -> longPreferencesKey(keyStr)
        is Float -> floatPreferencesKey(keyStr)
        is Double -> doublePreferencesKey(keyStr)
        else -> {
            throw IllegalArgumentException("DataStoreUtil not support this type")
        }
    }

/**
 * The delegate yields the same DataStore for the "DEFAULT" file on every access.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("DEFAULT")
