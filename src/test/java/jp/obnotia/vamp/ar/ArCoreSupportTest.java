/*
 * Checks with Robolectric how ArCoreSupport decides whether AR is supported and how it drives the
 * ARCore install. supportedWithGlEs sets the OpenGL ES version that the ActivityManager shadow
 * reports before each isArSupported call, so one activity can serve several cases. The first test
 * lowers the SDK level partway through. The second installs the ARCore package into the shadow
 * package manager between two requestInstall calls.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArCoreSupportTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private boolean supportedWithGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x30000 is ES 3.0 and
        // 0x20000 is ES 2.0.
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return ArCoreSupport.isArSupported(activity);
    }

    @Test
    public void arNeedsOreoAndOpenGlEs3() {
        assertTrue(supportedWithGlEs(0x30000));
        assertFalse(supportedWithGlEs(0x20000));
        // This runs after the first two checks, so those used Robolectric's default SDK level.
        // N_MR1 is API 25, one below Oreo, so ES 3.0 alone is then not enough.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        assertFalse(supportedWithGlEs(0x30000));
    }

    @Test
    public void requestInstallOpensTheStoreUntilArCoreIsInstalled() throws Exception {
        List<Boolean> available = new ArrayList<>();
        // The answer comes through the callback, and the test expects exactly one call, with true.
        ArCoreSupport.checkAvailability(available::add, activity);
        assertEquals(List.of(true), available);

        assertEquals(ArCoreSupport.InstallStatus.INSTALL_REQUESTED, ArCoreSupport.requestInstall(activity, true));
        assertEquals("market://details?id=com.google.ar.core", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        shadowOf(activity.getPackageManager()).installPackage(arCore);
        // Once the shadow package manager lists that package, the same call reports INSTALLED.
        assertEquals(ArCoreSupport.InstallStatus.INSTALLED, ArCoreSupport.requestInstall(activity, false));
    }
}
