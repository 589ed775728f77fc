/*
 * Drives the AR viewer end to end under Robolectric and prints what each stage leaves behind. A
 * package named com.google.ar.core and the camera permission are set up before ARActivity is
 * built. An EventBus subscriber, registered first, prints every ArEvent posted during the run.
 * Between steps the main looper is advanced by a fixed time so that posted animations and
 * callbacks run. The two tree helpers print and search the content view, and model state is read
 * by reflection from the node field of whichever scene view is active.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ArConfiguration;
import jp.obnotia.vamp.ar.ArEvent;
import jp.obnotia.vamp.ar.ArLoader;
import jp.obnotia.vamp.core.eventbus.EventBus;

/**
 * Does the ad SDK's part for the AR viewer: writes a small model file, starts ARActivity with a
 * configuration and a loader for it on a device with ARCore and the camera allowed, and prints
 * what the screen holds and the ArEvents, through the 3D and AR modes, the button and the close.
 */
@RunWith(RobolectricTestRunner.class)
public class ArExample {
    /**
     * Prints one line per view in depth-first order, indenting each level by two more spaces. A
     * TextView adds its quoted text, a non-null tag adds [tag], and any visibility other than
     * VISIBLE is marked gone or invisible. The loop condition tests instanceof on every pass, so a
     * leaf view runs zero iterations.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String tag = view.getTag() != null ? " [" + view.getTag() + "]" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + tag + text + shown);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /**
     * Returns the first view, in depth-first pre-order, whose simple class name equals className,
     * or null if there is none. Matching uses the simple name only, so same-named classes in
     * different packages are not told apart. Hidden views are returned too.
     */
    private static View find(View view, String className) {
        if (view.getClass().getSimpleName().equals(className)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void run() throws IOException {
        // The file only has to exist and hold some bytes for the loader to read through its file
        // URI; what is written here is a text string.
        File model = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chair.glb");
        try (FileOutputStream out = new FileOutputStream(model)) {
            out.write("glTF example model".getBytes());
        }
        // Registering a package under this name makes it appear installed to the package manager
        // for the rest of the test.
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Subscribed before the activity is built, so events posted during setup are printed too.
        // Error details are appended only when the event's error is non-null.
        EventBus.getInstance().subscribe(ArEvent.class, event -> System.out.println("ArEvent " + event.type
            + (event.error != null ? " " + event.error.code + ": " + event.error.message : "")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class)
            .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ArConfiguration())
            .putExtra("jp.obnotia.vamp.ar.ARObjectKey",
                new ArLoader(Uri.fromFile(model).toString(), "Buy now", "https://shop.example.com/chair", 0.5f));
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, intent).setup().get();
        // Advances the paused main looper by 2000 ms of clock time, so that delayed work posted
        // during setup runs before the tree is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        System.out.println("3D mode, after the spin:");
        print(root, "  ");
        // Reads the field named node from the ArSceneView by reflection. The rotation's w
        // component and the x scale are printed from the node's world transform.
        Node spun = ReflectionHelpers.getField(find(root, "ArSceneView"), "node");
        System.out.println("  model rotation w=" + spun.getWorldRotation().w + ", scale " + spun.getWorldScale().x);

        // Clicking the mode toggle switches to AR mode, and the 100 ms idle lets the work that the
        // click posts run.
        find(root, "ModeToggleView").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("AR mode:");
        print(root, "  ");
        // In AR mode the node is read from ArSceneContainer instead of ArSceneView.
        Node placed = ReflectionHelpers.getField(find(root, "ArSceneContainer"), "node");
        Vector3 at = placed.getWorldPosition();
        System.out.println("  model placed at (" + at.x + ", " + at.y + ", " + at.z + "), in front of the camera");

        // The click is expected to start an activity for the external URL. getNextStartedActivity
        // takes that intent off the shadow's queue, and its data string is printed.
        find(root, "TextButton").performClick();
        System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        // Prints whether pressing back has put the activity into the finishing state.
        activity.onBackPressed();
        System.out.println("finishing: " + activity.isFinishing());
    }
}
