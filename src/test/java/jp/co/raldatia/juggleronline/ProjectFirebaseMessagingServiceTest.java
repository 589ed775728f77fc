/*
 * Checks that a Firebase messaging event addressed to this app resolves through the manifest to
 * ProjectFirebaseMessagingService, and that the service stops itself after handling one start
 * command.
 */
package jp.co.raldatia.juggleronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectFirebaseMessagingServiceTest {

    @Test
    public void messagingEventReachesTheRegisteredServiceWhichHandlesItAndStops() {
        // This is the action Firebase uses to deliver messages; the title extra gives the service
        // a payload to handle.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
            .setPackage(BuildConfig.APPLICATION_ID).putExtra("title", "news");
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        // Exactly one service may answer the action, and it must be this one.
        assertEquals(1, services.size());
        assertEquals(ProjectFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        ProjectFirebaseMessagingService service =
            Robolectric.buildService(ProjectFirebaseMessagingService.class, event).create().startCommand(0, 1).get();

        // The service is expected to call stopSelf once the command is handled, rather than keep
        // running.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
