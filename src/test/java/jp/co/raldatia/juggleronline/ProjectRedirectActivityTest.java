/*
 * Checks that a browser redirect to the sign-in callback URL opens ProjectRedirectActivity. The
 * activity must log the URL without its query or fragment, pass the full intent data on to Auth0's
 * AuthenticationActivity, and then finish.
 */
package jp.co.raldatia.juggleronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.auth0.android.provider.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProjectRedirectActivityTest {

    @Test
    public void signInRedirectIsLoggedWithoutQueryAndForwardedToAuthentication() {
        // The query holds a code and a state, and the URL has a fragment; both must be absent from
        // the log line.
        Uri redirect = Uri.parse("https://tenant.example.com/android/jp.co.raldatia.juggleronline/callback?code=secret&state=s1#frag");
        // BROWSABLE is added as a browser would add it, so the intent filter has to declare that
        // category for the intent to resolve.
        Intent view = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ProjectRedirectActivity.class.getName(), info.activityInfo.name);

        ProjectRedirectActivity activity = Robolectric.buildActivity(ProjectRedirectActivity.class, view).setup().get();

        assertTrue(ShadowLog.getLogsForTag("#Unity").stream().anyMatch(l -> l.msg.equals(
            "ProjectRedirectActivity.onCreate: intent.data=https://tenant.example.com/android/jp.co.raldatia.juggleronline/callback")));
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded data is the unmodified URI, with its query and fragment.
        assertEquals(redirect, forwarded.getData());
        // Exactly these two flags are expected, so an existing AuthenticationActivity is brought
        // to the top and reused rather than stacked again.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, forwarded.getFlags());
        // The redirect activity finishes itself after forwarding.
        assertTrue(activity.isFinishing());
    }
}
