// Stand-in for the Auth0 Android SDK's sign-in error: the error code and its description.
package com.auth0.android.authentication

class AuthenticationException(val code: String, val description: String) : RuntimeException(description)
