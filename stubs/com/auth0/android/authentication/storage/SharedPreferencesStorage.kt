// Stand-in for the Auth0 Android SDK's storage: strings kept in one SharedPreferences file.
package com.auth0.android.authentication.storage

import android.content.Context

class SharedPreferencesStorage(context: Context, name: String = "com.auth0.authentication.storage") {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun store(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun retrieveString(key: String): String? = preferences.getString(key, null)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
