/*
 * Exercises the maio adapter the way mediation would, with one Activity used for prepare, load and
 * show. The listener passed to prepare prints each event. On type 1 it calls show from inside that
 * same event delivery. After the looper has run, a second load is issued without idling the looper
 * again, and then the adapter is destroyed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.maio.MaioAdapter;

/**
 * Does the mediation's part for the maio adapter: prepares it on an Activity, loads, shows the ad
 * when event 1 (loaded) arrives, and prints each event with its error info.
 */
@RunWith(RobolectricTestRunner.class)
public class MaioExample {
    @Test
    public void run() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MaioAdapter adapter = new MaioAdapter();
        // Media id, plus a one-entry parameter map under the key zoneId; the third argument is
        // passed as given.
        AdapterConfiguration configuration =
            new AdapterConfiguration("example-media", Collections.singletonMap("zoneId", "example-zone"), true);

        boolean prepared = adapter.prepare(activity, configuration, event -> {
            System.out.println("event " + event.type + (event.errorInfo == null ? "" : ": "
                + event.errorInfo.method + " " + event.errorInfo.error + " message=" + event.errorInfo.errorMessage
                + " code=" + event.errorInfo.adNetworkErrorCode));
            if (event.type == 1) {
                adapter.show(activity);
            }
        });
        System.out.println("prepared: " + prepared + ", " + adapter.getAdNetworkName() + " "
            + adapter.getAdNetworkVersion() + " through adapter " + adapter.getAdapterVersion());
        adapter.load(activity);
        // Runs everything queued on the main looper, so that events posted by load are delivered
        // and the listener can trigger show.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("loading again:");
        adapter.load(activity);
        adapter.destroy();
    }
}
