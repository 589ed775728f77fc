// Stand-in for the Auth0 Android SDK's Authentication API client: holds the account; the API
// itself is a server, which this stand-in has not.
package com.auth0.android.authentication

import com.auth0.android.Auth0

class AuthenticationAPIClient(val auth0: Auth0)
