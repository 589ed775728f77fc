// Stand-in for the Auth0 Android SDK's credentials manager error.
package com.auth0.android.authentication.storage

class CredentialsManagerException(message: String) : RuntimeException(message)
