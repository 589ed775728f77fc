// Stand-in for the Auth0 Android SDK's user profile: the user that the tokens name.
package com.auth0.android.result

class UserProfile(val id: String?)
