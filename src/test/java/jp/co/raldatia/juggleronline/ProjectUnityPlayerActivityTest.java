/*
 * Checks that ProjectUnityPlayerActivity, started the way the launcher starts it, forwards its
 * intent extras to Unity as JSON on create and on each resume, and sends nothing when there are no
 * extras. Unity messages are read back from the "Unity" log, where each UnitySendMessage call
 * appears as a line. The activity's own diagnostics are read from the "#Unity" log.
 */
package jp.co.raldatia.juggleronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ProjectUnityPlayerActivityTest {

    /** The launcher's intent for this app, with the extras parcelled as they come from outside. */
    static Intent launcherIntent(String key, String value) {
        // The launcher component is looked up from the manifest, so the test fails if the launcher
        // entry points at another activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // A null key gives an intent with no extras at all.
        if (key != null) {
            intent.putExtra(key, value);
        }
        // Writing the intent into a Parcel and reading it back leaves its extras in parcelled
        // form, as for an intent delivered from another process.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return received;
    }

    static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void launcherStartsActivityAndSendsExtrasOnCreateAndEveryResume() {
        ActivityController<ProjectUnityPlayerActivity> controller =
            Robolectric.buildActivity(ProjectUnityPlayerActivity.class, launcherIntent("campaign", "spring")).setup();
        // setup already runs create and resume, so one more pause and resume gives three messages:
        // OnCreate, OnResume, OnResume.
        controller.pause().resume();

        // The payload is the extras Bundle serialized with its internal mMap field; only this
        // prefix of each message is compared.
        String json = "{\"mMap\":{\"campaign\":\"spring\"}";
        List<String> messages = unityMessages();
        assertEquals(3, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("UnitySendMessage(AppState, OnCreate, " + json));
        assertTrue(messages.get(1), messages.get(1).startsWith("UnitySendMessage(AppState, OnResume, " + json));
        assertTrue(messages.get(2), messages.get(2).startsWith("UnitySendMessage(AppState, OnResume, " + json));
        assertTrue(ShadowLog.getLogsForTag("#Unity").stream()
            .anyMatch(l -> l.msg.equals("ProjectUnityPlayerActivity.onCreate: extras[campaign]=spring")));
    }

    @Test
    public void launchWithoutExtrasSendsNothing() {
        Robolectric.buildActivity(ProjectUnityPlayerActivity.class, launcherIntent(null, null)).setup();

        // Neither OnCreate nor OnResume is sent when the intent has no extras.
        assertTrue(unityMessages().isEmpty());
    }
}
