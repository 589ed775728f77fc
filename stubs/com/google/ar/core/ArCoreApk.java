// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): the check
// and install of "Google Play Services for AR", which counts as installed when its package
// (com.google.ar.core) is on the device; an install request opens its store page.
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ArCoreApk {
    private static final String PACKAGE = "com.google.ar.core";
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    /** The stand-in's device supports AR and answers the check at once. */
    public enum Availability {
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_INSTALLED;

        public boolean isTransient() {
            return false;
        }

        public boolean isSupported() {
            return true;
        }
    }

    public enum InstallBehavior {
        REQUIRED,
        OPTIONAL
    }

    public enum UserMessageType {
        APPLICATION,
        FEATURE
    }

    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return isInstalled(context) ? Availability.SUPPORTED_INSTALLED : Availability.SUPPORTED_NOT_INSTALLED;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        return requestInstall(activity, userRequestedInstall, InstallBehavior.REQUIRED, UserMessageType.APPLICATION);
    }

    /** Without the user's request, a missing install means the user declined it. */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall,
                                        InstallBehavior installBehavior, UserMessageType messageType) {
        if (isInstalled(activity)) {
            return InstallStatus.INSTALLED;
        }
        if (!userRequestedInstall) {
            // Whenever ARCore is missing and the user did not ask, this stub throws
            // IllegalStateException; ARCore throws UnavailableUserDeclinedInstallationException.
            throw new IllegalStateException("The user declined the installation of ARCore.");
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        return InstallStatus.INSTALL_REQUESTED;
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
