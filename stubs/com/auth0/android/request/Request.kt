// Stand-in for the Auth0 Android SDK's request: an answer given to one callback when started.
package com.auth0.android.request

import com.auth0.android.callback.Callback

fun interface Request<T, U : Exception> {
    fun start(callback: Callback<T, U>)
}
