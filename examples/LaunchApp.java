import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, with the extras of
 * -Dextras=key=value,... parcelled as they arrive from outside the app; then the app is sent to the
 * background and back. Prints the log, with what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws ClassNotFoundException {
        // Resolves the activity the manifest marks as the launcher for this package. If there is
        // none, launcher is null and the next line throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Each pair is split at its first '=', so a value may hold '=' but never ','. Pairs
        // without '=' (and the empty default) are skipped. Every extra is a String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // A write and read through a Parcel gives the activity a copy of the intent, as an intent
        // from another app arrives. setDataPosition(0) rewinds so the read starts at the first
        // byte written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent fromOutside = Intent.CREATOR.createFromParcel(parcel);

        System.out.println("starting " + launcher.activityInfo.name);
        // pause then resume stands for going to the background and coming back.
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), fromOutside).setup().pause().resume();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
