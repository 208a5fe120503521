/*
 * Adds two Preferences DataStore properties to Context, each backed by its own named file and
 * shared for that name.
 */
@file:JvmName("IpuDataStoresKt")

package com.ai.ipu.mobile.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.appRecordDataStore: DataStore<Preferences> by preferencesDataStore("APP_RECORD")
val Context.mobileCacheDataStore: DataStore<Preferences> by preferencesDataStore("IPU_MOBILE_STORAGE")
