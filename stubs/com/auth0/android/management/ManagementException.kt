// Stand-in for the Auth0 Android SDK's Management API error.
package com.auth0.android.management

class ManagementException(message: String) : RuntimeException(message)
