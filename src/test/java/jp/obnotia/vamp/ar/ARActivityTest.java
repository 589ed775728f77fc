/*
 * Exercises ARActivity under Robolectric from the extras it is started with: the spinning 3D
 * preview, its close, back and text buttons, the camera permission flow, switching between 3D and
 * AR modes with drag and pinch gestures, and the photo button. Outcomes are read from ArEvent
 * posts collected through the EventBus, from views and private nodes read by reflection, and from
 * the main looper advanced in fake time. setUp runs before every test: it subscribes the
 * collector, writes the model file the loader points at, and registers an ARCore package.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.ar.view.TextButton;
import jp.obnotia.vamp.core.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
    /**
     * Collects every ArEvent posted during a test, in posting order. Tests index it from 0 because
     * each test instance has its own list.
     */
    private final List<ArEvent> events = new ArrayList<>();
    private String model;

    @Before
    public void setUp() throws IOException {
        EventBus.getInstance().subscribe(ArEvent.class, events::add);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "model.glb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A minimal file starting with the bytes "glTF" gives the loader a local model URI
            // without a real asset.
            out.write(new byte[] {'g', 'l', 'T', 'F'});
        }
        model = Uri.fromFile(file).toString();
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        // Registers a package named com.google.ar.core with the shadow package manager, so ARCore
        // appears installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
    }

    /**
     * The configuration and the loader travel as extras under these keys; passing null leaves that
     * extra empty, which drives the error path.
     */
    private static Intent intent(ArConfiguration configuration, ArLoader loader) {
        return new Intent(RuntimeEnvironment.getApplication(), ARActivity.class)
            .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", configuration)
            .putExtra("jp.obnotia.vamp.ar.ARObjectKey", loader);
    }

    private ARActivity start(String url) {
        ARActivity activity = Robolectric.buildActivity(ARActivity.class,
            intent(new ArConfiguration(), new ArLoader(model, "Buy", url, 0.5f))).setup().get();
        // idle(0) runs the tasks already queued on the main looper without moving the clock, so
        // work the activity posts during setup is done before the test inspects it.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search that returns the first view of the given type, including the root itself,
     * or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(ARActivity activity, int action, float... xy) {
        // Coordinates come in x, y pairs, one pointer per pair, with ids counting up from 0. An
        // odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the root layout, with precision 1 and zero meta state, button
        // state, device, edge flags, source and flags.
        activity.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A drag right, a vertical move while the drag is still locked, release, then a drag down; then a pinch from 180 to 360 px. */
    private static void dragAndPinch(ARActivity activity, Node[] node, Quaternion[] afterDrags) {
        // The first drag moves 60 px right and then 60 px down while still held. Rotation is
        // sampled before release, so it shows whether that later vertical move tilted the model.
        touch(activity, MotionEvent.ACTION_DOWN, 160, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 190, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 220, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 220, 260);
        afterDrags[0] = node[0].getWorldRotation();
        touch(activity, MotionEvent.ACTION_UP, 220, 260);
        // The second drag goes 60 px straight down.
        touch(activity, MotionEvent.ACTION_DOWN, 160, 150);
        touch(activity, MotionEvent.ACTION_MOVE, 160, 180);
        touch(activity, MotionEvent.ACTION_MOVE, 160, 210);
        afterDrags[1] = node[0].getWorldRotation();
        touch(activity, MotionEvent.ACTION_UP, 160, 210);

        touch(activity, MotionEvent.ACTION_DOWN, 70, 200);
        // The second pointer goes down at index 1, 180 px from the first. The moves spread the
        // pointers to 240 px and then 360 px, doubling the starting spread.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 200, 250, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
        touch(activity, MotionEvent.ACTION_MOVE, -20, 200, 340, 200);
    }

    @Test
    public void opensIn3dSpinningAndCloseButtonOrBackPostsClose() {
        ARActivity activity = start("https://shop.example.com/");
        // The preview's node is a private field of the scene view, read by reflection.
        Node node = ReflectionHelpers.getField(activity.sceneView, "node");
        // A quaternion w of 1 is no rotation. After 2000 ms, a w of -1 means a half angle of 180
        // degrees, that is, a full 360-degree turn.
        assertEquals(1f, node.getWorldRotation().w, 1e-6);
        assertEquals(0.5f, node.getWorldScale().x, 1e-6);
        idle(2000);
        assertEquals(-1f, node.getWorldRotation().w, 1e-6);

        activity.rootLayout.findViewWithTag("close_button").performClick();
        // Closing, by button or by back, posts an event of type 1 and finishes the activity.
        assertEquals(1, events.get(0).type);
        assertTrue(activity.isFinishing());

        // A second activity is started for the back press, so its event is the second in the list.
        start("https://shop.example.com/").onBackPressed();
        assertEquals(1, events.get(1).type);
    }

    @Test
    public void textButtonPostsTapAndOpensTheUrlOnlyWhenThereIsOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARActivity activity = start("https://shop.example.com/item");
        find(activity.rootLayout, TextButton.class).performClick();
        assertEquals(2, events.get(0).type);
        // The URL is opened through a started activity whose data is the loader's URL.
        assertEquals("https://shop.example.com/item", shadowOf(activity).getNextStartedActivity().getDataString());

        activity = start("");
        // An empty URL still posts the tap event but starts nothing.
        find(activity.rootLayout, TextButton.class).performClick();
        assertEquals(2, events.get(1).type);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingConfigurationOrLoaderPostsAnErrorAndFinishes() {
        // Only create is run, since the activity finishes there. Each missing extra posts one
        // ERROR event with code UNKNOWN.
        assertTrue(Robolectric.buildActivity(ARActivity.class, intent(null, new ArLoader(model, "Buy", null, 1f))).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ARActivity.class, intent(new ArConfiguration(), null)).create().get().isFinishing());
        assertEquals(2, events.size());
        for (ArEvent event : events) {
            assertEquals(ArEvent.ERROR, event.type);
            assertEquals(ArError.ErrorCode.UNKNOWN, event.error.code);
        }
    }

    @Test
    public void cameraRefusedOnAnEarlierScreenIsAskedForOnceAndItsResultShowsOrHidesTheToggle() throws Exception {
        // Reporting that a rationale should be shown stands for a camera request the user already
        // refused on an earlier screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ARActivity activity = start("");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Until the camera is granted, the mode toggle stays invisible and no AR session exists.
        assertEquals(View.INVISIBLE, activity.modeToggle.getVisibility());
        assertEquals(false, activity.sceneContainer.hasSession());

        // -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED, and 1002 is the
        // request code passed back to the activity.
        activity.onRequestPermissionsResult(1002, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        activity.onResume();
        // After the refusal, resuming does not ask again, because the last request is the same
        // object. A session is created anyway, but the toggle stays hidden.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.sceneContainer.hasSession());
        assertEquals(View.INVISIBLE, activity.modeToggle.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1002, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        // A grant, with the permission actually held, makes the toggle visible.
        assertEquals(View.VISIBLE, activity.modeToggle.getVisibility());
    }

    @Test
    public void arModePlacesTheModelInFrontOfTheCameraAndGesturesWorkInBothModes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ARActivity activity = start("");
        // With the camera granted from the start, the session exists and the toggle shows at once.
        assertTrue(activity.sceneContainer.hasSession());
        assertEquals(View.VISIBLE, activity.modeToggle.getVisibility());
        idle(2000);

        Node[] node = {ReflectionHelpers.getField(activity.sceneView, "node")};
        Quaternion[] rotations = new Quaternion[2];
        dragAndPinch(activity, node, rotations);
        // In 3D mode, the horizontal drag turns the model about y only, and the vertical drag
        // tilts it about x.
        assertNotEquals(0f, rotations[0].y, 1e-3);
        assertEquals(0f, rotations[0].x, 1e-6);
        assertNotEquals(0f, rotations[1].x, 1e-3);
        // Doubling the finger spread takes the scale from 0.5 to 0.75.
        assertEquals(0.75f, node[0].getWorldScale().x, 1e-3);

        // Switching to AR hides the 3D surface and shows the AR container's scene view.
        activity.modeToggle.performClick();
        assertEquals("AR", activity.modeToggle.getMode());
        assertEquals(View.GONE, activity.sceneView.getSurfaceView().getVisibility());
        assertEquals(View.VISIBLE, activity.sceneContainer.getSceneView().getVisibility());
        // After 100 ms the model is placed in the AR scene, 0.15 below and 0.7 along negative z.
        idle(100);
        node[0] = ReflectionHelpers.getField(activity.sceneContainer, "node");
        Vector3 position = node[0].getWorldPosition();
        assertEquals(-0.15f, position.y, 1e-6);
        assertEquals(-0.7f, position.z, 1e-6);

        // The same gestures in AR mode still turn the model about y and scale it to 0.75, but the
        // vertical drag no longer tilts it about x.
        dragAndPinch(activity, node, rotations);
        assertNotEquals(0f, rotations[0].y, 1e-3);
        assertEquals(0f, rotations[1].x, 1e-6);
        assertEquals(0.75f, node[0].getWorldScale().x, 1e-3);

        // Switching back removes the AR node and shows the 3D surface again.
        activity.modeToggle.performClick();
        assertNull(ReflectionHelpers.getField(activity.sceneContainer, "node"));
        assertEquals(View.VISIBLE, activity.sceneView.getSurfaceView().getVisibility());
    }

    @Test
    public void photoButtonNeedsMountedStorageAndSavesTheScreenIntoVampAr() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without mounted external storage, the photo button stays invisible.
        assertEquals(View.INVISIBLE, start("").rootLayout.findViewWithTag("photo_button").getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ARActivity activity = start("");
        View photo = activity.rootLayout.findViewWithTag("photo_button");
        assertEquals(View.VISIBLE, photo.getVisibility());
        int children = activity.rootLayout.getChildCount();
        photo.performClick();
        // The save is given a second of looper time before the file is checked.
        idle(1000);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "vamp_ar").listFiles();
        // The expected result is one PNG in the vamp_ar folder of external storage, the layout
        // back at its former child count, and a VAMP log line naming the file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(children, activity.rootLayout.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("VAMP").stream().anyMatch(l -> l.msg.equals("Screenshot saved: " + saved[0])));
    }
}
