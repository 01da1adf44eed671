package com.dorvelio.xqwk.util

import android.content.Context
import android.content.SharedPreferences
import com.dorvelio.xq.base.BaseApplication
import com.dorvelio.xqwk.constant.Constant
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate over the app's SharedPreferences file (package name + Constant.SHARED_NAME).
 * The file is opened on first read or write, not here: activities build their delegates in field
 * initialisers, before their context is ready. Without a context, the application context is used.
 */
class Preference<T>(private val context: Context?, private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    constructor(name: String, default: T) : this(null, name, default)

    companion object {
        private fun prefs(context: Context): SharedPreferences =
                context.getSharedPreferences(context.packageName + Constant.SHARED_NAME, Context.MODE_PRIVATE)

        /**
         * Removes every key of the file.
         */
        fun clearPreference() {
            prefs(BaseApplication.context).edit().clear().apply()
        }
    }

    private val prefs: SharedPreferences by lazy { prefs(context ?: BaseApplication.context) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return when (default) {
            is String -> prefs.getString(name, default)
            is Int -> prefs.getInt(name, default)
            is Long -> prefs.getLong(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            is Float -> prefs.getFloat(name, default)
            else -> throw IllegalArgumentException("Preference type not supported: $name")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Float -> editor.putFloat(name, value)
            else -> throw IllegalArgumentException("Preference type not supported: $name")
        }
        editor.apply()
    }
}
