/*
 * Stores records of one class as Gson JSON strings in a private SharedPreferences file, under a
 * key computed from each record. Writes use commit, so they finish before insert or delete return.
 * Every lookup reads and parses the whole file.
 */
package ru.jalnotro.sdk.storage

import android.content.Context
import com.google.gson.Gson

/**
 * Records kept as Gson JSON in one SharedPreferences file, keyed by a string of the record, so
 * they survive an app restart.
 */
internal class PreferencesStore<T>(
    context: Context,
    name: String,
    private val type: Class<T>,
    private val key: (T) -> String
) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns commit's Boolean. A record whose key already exists overwrites the stored one.
     */
    fun insert(record: T) = preferences.edit().putString(key(record), gson.toJson(record)).commit()

    /**
     * Parses every value in the file as type. The order follows the map SharedPreferences returns,
     * which is not insertion order.
     */
    fun getAll(): List<T> = preferences.all.values.map { gson.fromJson(it as String, type) }

    fun delete(key: String) = preferences.edit().remove(key).commit()

    fun findByKeys(keys: List<String>): List<T> = getAll().filter { key(it) in keys }
}
