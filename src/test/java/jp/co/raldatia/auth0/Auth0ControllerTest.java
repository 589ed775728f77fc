/*
 * Drives Auth0Controller's login, logout, credential and profile calls under Robolectric, standing
 * in for the browser so each flow runs end to end through the Auth0 AuthenticationActivity and the
 * app's ProjectRedirectActivity. Every result is read back from the "Unity" log, where each
 * callback appears as a UnitySendMessage line naming the game object given to initialize, the
 * callback method and a JSON payload. setUp builds a fresh player activity and initializes the
 * controller before each test. Each login or logout call must be followed by browse, because
 * browse consumes the activity that the call starts.
 */
package jp.co.raldatia.auth0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.auth0.android.provider.AuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.raldatia.juggleronline.ProjectRedirectActivity;
import jp.co.raldatia.juggleronline.ProjectUnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class Auth0ControllerTest {
    /**
     * The redirect URL the controller is expected to send for this domain and package; it must
     * resolve to ProjectRedirectActivity through the manifest.
     */
    private static final String REDIRECT = "https://tenant.example.com/android/jp.co.raldatia.juggleronline/callback";

    private ProjectUnityPlayerActivity activity;
    private final Auth0Controller controller = new Auth0Controller();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ProjectUnityPlayerActivity.class).setup().get();
        // "Auth0" is the game object name that opens every expected UnitySendMessage line below.
        controller.initialize(activity, "Auth0", "tenant.example.com", "client-1");
    }

    /** Plays the browser: opens the page and lets it redirect, with the query, to the redirect activity. */
    private Uri browse(String redirectUri, String query) {
        // The login or logout call has just started the authentication activity, and running it
        // yields the page it opens in the browser.
        Intent open = shadowOf(activity).getNextStartedActivity();
        AuthenticationActivity waiting = Robolectric.buildActivity(AuthenticationActivity.class, open).setup().get();
        // The page is the authorize or logout URL with its query, returned so tests can check the
        // options that were sent.
        Uri page = shadowOf(waiting).getNextStartedActivity().getData();
        // STATE is replaced with the state the page actually carries, so a test can echo a
        // generated state it cannot know in advance. A page without a state inserts the text
        // "null", which only matters if the query contains STATE.
        String to = (redirectUri != null ? redirectUri : REDIRECT) + query.replace("STATE", String.valueOf(page.getQueryParameter("state")));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(to));
        // Fails early if the manifest no longer routes the redirect to ProjectRedirectActivity.
        assertEquals(ProjectRedirectActivity.class.getName(),
            RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ProjectRedirectActivity redirect = Robolectric.buildActivity(ProjectRedirectActivity.class, view).setup().get();
        // The redirect activity forwards to AuthenticationActivity, and running that forwarded
        // intent delivers the result to the controller.
        Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(redirect).getNextStartedActivity()).setup();
        return page;
    }

    private static List<String> sent() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static String last() {
        List<String> sent = sent();
        // Throws if nothing has been sent yet, so callers rely on the flow having produced a
        // message.
        return sent.get(sent.size() - 1);
    }

    /**
     * Completes a login with code c1 and the page's own state, so the state check always passes.
     */
    private void login(String json) {
        controller.login(json, "OnLogin", "OnLoginFailure");
        browse(null, "?code=c1&state=STATE");
    }

    @Test
    public void loginPassesOptionsAndSendsSavedCredentialsWithProfile() {
        controller.login("{\"state\":\"s1\",\"scope\":\"openid offline_access\",\"audience\":\"https://api.example.com\","
            + "\"connection\":\"line\",\"max_age\":60,\"parameters\":{\"prompt\":\"login\"}}", "OnLogin", "OnLoginFailure");
        // The options carry state s1, so the redirect echoes s1 literally and it has to match.
        Uri page = browse(null, "?code=c1&state=s1");

        assertEquals("/authorize", page.getPath());
        assertEquals("client-1", page.getQueryParameter("client_id"));
        assertEquals(REDIRECT, page.getQueryParameter("redirect_uri"));
        assertEquals("openid offline_access", page.getQueryParameter("scope"));
        assertEquals("https://api.example.com", page.getQueryParameter("audience"));
        assertEquals("line", page.getQueryParameter("connection"));
        assertEquals("60", page.getQueryParameter("max_age"));
        // Keys under "parameters" reach the page as extra query parameters.
        assertEquals("login", page.getQueryParameter("prompt"));
        String message = last();
        assertTrue(message, message.startsWith("UnitySendMessage(Auth0, OnLogin, {\"credentials\":{\"idToken\":"));
        assertTrue(message, message.contains("\"type\":\"Bearer\""));
        // The expected profile id pairs the connection with the code; with no connection it is
        // "auth0|c2", as in the next test.
        assertTrue(message, message.contains("\"scope\":\"openid offline_access\"},\"user_profile\":{\"id\":\"line|c1\"}})"));
        assertTrue(controller.hasValidCredentials());
        // A clean login is expected to log nothing under the WebAuthProvider tag.
        assertTrue(ShadowLog.getLogsForTag("WebAuthProvider").isEmpty());
    }

    @Test
    public void loginWithoutOptionsUsesNewStateAndDefaultScope() {
        controller.login("{}", "OnLogin", "OnLoginFailure");
        Uri page = browse(null, "?code=c2&state=STATE");

        // With no state option, a state is still generated and sent.
        assertNotNull(page.getQueryParameter("state"));
        assertEquals("openid profile email", page.getQueryParameter("scope"));
        assertTrue(last(), last().contains("\"user_profile\":{\"id\":\"auth0|c2\"}"));
    }

    @Test
    public void loginFailuresSendTheErrorAndSaveNothing() {
        controller.login("{}", "OnLogin", "OnLoginFailure");
        // A state that differs from the page's state fails as access_denied.
        browse(null, "?code=c1&state=other");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnLoginFailure, {\"code\":\"access_denied\""));

        controller.login("{}", "OnLogin", "OnLoginFailure");
        // An error in the redirect is passed on with its code and description.
        browse(null, "?error=unauthorized&error_description=blocked&state=STATE");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnLoginFailure, {\"code\":\"unauthorized\",\"description\":\"blocked\""));

        // An issuer other than the tenant makes ID token verification fail.
        controller.login("{\"issuer\":\"https://other.example.com/\"}", "OnLogin", "OnLoginFailure");
        browse(null, "?code=c1&state=STATE");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnLoginFailure, {\"code\":\"a0.id_token_verification\""));
        // None of the three failures may leave credentials stored.
        assertFalse(controller.hasValidCredentials());
    }

    @Test
    public void logoutCompletesOnlyOnTheReturnUrl() {
        controller.logout("{\"return_to_url\":\"" + REDIRECT + "/out\",\"federated\":true}", "OnLogout", "OnLogoutFailure");
        // Redirecting to the URL given as return_to_url completes the logout.
        Uri page = browse(REDIRECT + "/out", "");
        assertEquals("https://tenant.example.com/v2/logout", page.buildUpon().clearQuery().build().toString());
        assertEquals(REDIRECT + "/out", page.getQueryParameter("returnTo"));
        // Only the presence of federated is checked, not its value.
        assertNotNull(page.getQueryParameter("federated"));
        assertEquals("UnitySendMessage(Auth0, OnLogout, null)", last());

        // With no return_to_url, returnTo falls back to the redirect URL, as the next assertion
        // shows.
        controller.logout("{\"scheme\":\"https\"}", "OnLogout", "OnLogoutFailure");
        // A redirect to a different path does not match returnTo, so the logout is reported as
        // canceled.
        page = browse(null, "/elsewhere");
        assertEquals(REDIRECT, page.getQueryParameter("returnTo"));
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnLogoutFailure, {\"code\":\"a0.authentication_canceled\""));
    }

    @Test
    public void getCredentialsAppliesScopeAndMinTtlToTheStoredCredentials() {
        controller.getCredentials("{}", "OnCredentials", "OnCredentialsFailure");
        // Before any login nothing is stored, and the failure payload carries that message.
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnCredentialsFailure, {\"detailMessage\":\"No Credentials were previously set.\""));

        login("{\"scope\":\"openid\"}");
        // Requesting the same scope and 60 seconds of remaining life is met by the stored
        // credentials, so they are returned.
        controller.getCredentials("{\"scope\":\"openid\",\"min_ttl\":60}", "OnCredentials", "OnCredentialsFailure");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnCredentials, {\"credentials\":"));

        // Asking for 90000 seconds (25 hours) of remaining life is more than the stored token is
        // expected to offer, and the openid-only login left no refresh token to renew with.
        controller.getCredentials("{\"min_ttl\":90000}", "OnCredentials", "OnCredentialsFailure");
        assertTrue(last(), last().contains("no Refresh Token is available"));

        // offline_access gives a refresh token. A different scope with extra parameters is then
        // answered with a message about renewing with that token.
        login("{\"scope\":\"openid offline_access\"}");
        controller.getCredentials("{\"scope\":\"openid email\",\"parameters\":{\"a\":\"b\"}}", "OnCredentials", "OnCredentialsFailure");
        assertTrue(last(), last().contains("use the Refresh Token to renew"));
    }

    @Test
    public void getUserProfileForStoredCredentialsAndClearCredentials() {
        login("{}");
        controller.getUserProfile("OnProfile", "OnProfileFailure");
        // The profile comes from the stored credentials, with no browser round trip.
        assertEquals("UnitySendMessage(Auth0, OnProfile, {\"id\":\"auth0|c1\"})", last());

        controller.clearCredentials();
        assertFalse(controller.hasValidCredentials());
        controller.getUserProfile("OnProfile", "OnProfileFailure");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, OnProfileFailure, "));
        // An empty failure method name falls back to GetUserProfileOnFailure.
        controller.getUserProfile("OnProfile", "");
        assertTrue(last(), last().startsWith("UnitySendMessage(Auth0, GetUserProfileOnFailure, "));
    }
}
