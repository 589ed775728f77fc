/*
 * Checks for and requests ARCore and Sceneform support without compile-time references, loading
 * each class, enum constant and method by name through reflection. isArSupported is a synchronous
 * check of class presence, API level and OpenGL ES version. checkAvailability asks ARCore and
 * answers through AvailabilityCallback, retrying while the answer is transient. requestInstall
 * asks ARCore to install or update itself and maps its result onto InstallStatus. No state is kept
 * between calls.
 */
package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * ARCore へリフレクション経由でアクセスするためのユーティリティです。
 */
public final class ArCoreSupport {

    /**
     * Returns true only when both probe classes load, the device runs API 26 (Oreo) or later, and
     * the OpenGL ES version string parses to at least 3.0. Each failed check logs the requirement
     * it missed. For example, a version of "3.2" passes and "2.0" fails.
     */
    public static boolean isArSupported(Activity activity) {
        boolean isArImplementationAvailable;
        try {
            Class.forName("com.google.ar.core.Session");
            Class.forName("com.google.ar.sceneform.Node");
            isArImplementationAvailable = true;
        } catch (ClassNotFoundException e) {
            isArImplementationAvailable = false;
        }

        if (!isArImplementationAvailable) {
            CoreLogger.warn("ARCore not found.");
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CoreLogger.warn("Sceneform requires Android Oreo or later.");
            return false;
        } else {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
            String openGlVersionString = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
            if (Double.parseDouble(openGlVersionString) < 3.0) {
                CoreLogger.warn("Sceneform requires OpenGL ES 3.0 or later.");
                return false;
            }
            return true;
        }
    }

    public interface AvailabilityCallback {
        void onResult(boolean isSupported);
    }

    /**
     * Mirrors ARCore's install result by name; any other status maps to UNKNOWN.
     */
    public enum InstallStatus {
        INSTALL_REQUESTED,
        INSTALLED,
        UNKNOWN
    }

    /**
     * Prefers the overload that takes the OPTIONAL install behavior and the FEATURE message type,
     * and falls back to the two-argument overload when either constant is missing. Any failure is
     * printed, logged and rethrown unchanged as one of the declared exceptions.
     */
    public static InstallStatus requestInstall(Activity activity, boolean userRequested)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object installStatus = null;

        try {
            Class<?> classArCoreApk = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> installBehaviorClass = Class.forName("com.google.ar.core.ArCoreApk$InstallBehavior");
            Class<?> userMessageTypeClass = Class.forName("com.google.ar.core.ArCoreApk$UserMessageType");

            Method getInstanceMethod = classArCoreApk.getMethod("getInstance");
            Object arCoreApk = getInstanceMethod.invoke(classArCoreApk);

            // ArCoreApk InstallBehavior の取得
            Object installBehaviorOptional = null;

            // Constants are matched by upper-cased name because the enum type is only known at run
            // time; no match leaves the variable null, which selects the fallback overload.
            for (Object obj : installBehaviorClass.getEnumConstants()) {
                if (obj.toString().toUpperCase(Locale.ROOT).equals("OPTIONAL")) {
                    installBehaviorOptional = obj;
                    break;
                }
            }

            // ArCoreApk UserMessageType の取得
            Object userMessageTypeFeature = null;

            for (Object obj : userMessageTypeClass.getEnumConstants()) {
                if (obj.toString().toUpperCase(Locale.ROOT).equals("FEATURE")) {
                    userMessageTypeFeature = obj;
                    break;
                }
            }

            if (installBehaviorOptional != null && userMessageTypeFeature != null) {
                Method requestInstallMethod = classArCoreApk.getMethod("requestInstall", Activity.class, boolean.class, installBehaviorClass, userMessageTypeClass);
                installStatus = requestInstallMethod.invoke(arCoreApk, activity, userRequested, installBehaviorOptional, userMessageTypeFeature);
            } else {
                Method requestInstallMethod = classArCoreApk.getMethod("requestInstall", Activity.class, boolean.class);
                installStatus = requestInstallMethod.invoke(arCoreApk, activity, userRequested);

                CoreLogger.debug();
            }

            if (installStatus.toString().toUpperCase(Locale.ROOT).equals("INSTALL_REQUESTED")) {
                return InstallStatus.INSTALL_REQUESTED;
            } else if (installStatus.toString().toUpperCase(Locale.ROOT).equals("INSTALLED")) {
                return InstallStatus.INSTALLED;
            }

            return InstallStatus.UNKNOWN;
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.debug();
            throw e;
        }
    }

    /**
     * Reports ARCore's supported flag through the callback, which may be null. Any reflection or
     * ARCore failure is printed and reported as false.
     */
    public static void checkAvailability(AvailabilityCallback callback, Context context) {
        try {
            Class<?> classArCoreApk = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> classArCoreApkAvailability = Class.forName("com.google.ar.core.ArCoreApk$Availability");

            Method getInstanceMethod = classArCoreApk.getMethod("getInstance");
            Object arCoreApk = getInstanceMethod.invoke(null);

            Method checkAvailabilityMethod = classArCoreApk.getMethod("checkAvailability", Context.class);
            Object availability = checkAvailabilityMethod.invoke(arCoreApk, context);

            // 状態不明の場合は200msリトライ
            Method isTransientMethod = classArCoreApkAvailability.getMethod("isTransient");
            // A transient answer means ARCore is still checking. A rerun of this method is posted
            // 200 ms later on a Handler bound to the calling thread's Looper, so the caller's
            // thread needs one.
            boolean isTransient = (boolean) isTransientMethod.invoke(availability);
            if (isTransient) {
                Handler handler = new Handler();

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        checkAvailability(callback, context);
                    }
                };

                handler.postDelayed(runnable, 200);
            }

            // isSupported is read from this same answer even when a retry was posted, and the
            // callback receives it now.
            Method isSupportedMethod = classArCoreApkAvailability.getMethod("isSupported");
            boolean isSupported = (boolean) isSupportedMethod.invoke(availability);

            if (callback != null) {
                callback.onResult(isSupported);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (callback != null)
                callback.onResult(false);
        }
    }
}
