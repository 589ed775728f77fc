/*
 * Runs the Auth0 plugin's sign-in, credential, profile and sign-out calls against a Unity player
 * activity under Robolectric. Each browser flow reuses the intent the plugin started: it builds
 * the authentication activity, whose next started intent holds the sign-in or sign-out page. The
 * test builds a redirect from that page and feeds it back through the redirect activity. Results
 * are read from the log under the tag Unity and cleared after each step, so each print shows only
 * what the last call produced.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.auth0.android.provider.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.raldatia.auth0.Auth0Controller;
import jp.co.raldatia.juggleronline.ProjectRedirectActivity;
import jp.co.raldatia.juggleronline.ProjectUnityPlayerActivity;

/**
 * Plays the Unity script's part for the Auth0 plugin, and the browser's: each sign-in page answers
 * with a redirect to its redirect URL, delivered to ProjectRedirectActivity. Prints what the game
 * object received.
 */
@RunWith(RobolectricTestRunner.class)
public class Auth0Example {
    /**
     * Set in run before any browser call, because browser reads the next intent this activity
     * started.
     */
    private Activity game;

    /**
     * The query is appended to the page's redirect_uri, or to returnTo when that is absent, with
     * STATE replaced by the page's state parameter. For example, ?code=4f2a&state=STATE becomes
     * ?code=4f2a&state= followed by that state. String.valueOf turns a missing state into the text
     * null.
     */
    private void browser(String query) {
        AuthenticationActivity auth = Robolectric
            .buildActivity(AuthenticationActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Uri page = shadowOf(auth).getNextStartedActivity().getData();
        System.out.println("browser opens " + page);
        String back = page.getQueryParameter("redirect_uri") != null ? page.getQueryParameter("redirect_uri")
            : page.getQueryParameter("returnTo");
        Uri redirect = Uri.parse(back + query.replace("STATE", String.valueOf(page.getQueryParameter("state"))));
        ProjectRedirectActivity trampoline = Robolectric
            .buildActivity(ProjectRedirectActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        // The intent that the redirect activity starts is fed to a new authentication activity,
        // which completes the flow.
        Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(trampoline).getNextStartedActivity()).setup();
    }

    private static void received() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game object received: " + item.msg);
        }
        // Clearing keeps the next step from printing these messages a second time.
        ShadowLog.clear();
    }

    @Test
    public void run() {
        game = Robolectric.buildActivity(ProjectUnityPlayerActivity.class).setup().get();
        Auth0Controller auth0 = new Auth0Controller();
        auth0.initialize(game, "Auth0Manager", "tenant.example.com", "example-client");

        auth0.login("{\"scope\":\"openid profile offline_access\",\"connection\":\"line\"}", "LoginOnSuccess", "LoginOnFailure");
        browser("?code=4f2a&state=STATE");
        received();

        auth0.getCredentials("{\"min_ttl\":60}", "GetCredentialsOnSuccess", "GetCredentialsOnFailure");
        received();
        auth0.getUserProfile("GetUserProfileOnSuccess", "GetUserProfileOnFailure");
        received();
        System.out.println("hasValidCredentials: " + auth0.hasValidCredentials());

        auth0.logout("{\"federated\":true}", "LogoutOnSuccess", "LogoutOnFailure");
        browser("");
        received();
        auth0.clearCredentials();
        System.out.println("after clearCredentials, hasValidCredentials: " + auth0.hasValidCredentials());
    }
}
