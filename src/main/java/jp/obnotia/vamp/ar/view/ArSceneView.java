/*
 * Hosts a Sceneform SceneView inside a FrameLayout and reaches every Sceneform class by name
 * through reflection, so nothing here refers to those types directly. The constructor builds the
 * scene view hidden, registers a dynamic-proxy peek-touch listener on its scene and reads the
 * starting scale from the loader. load then shows the view and either spins the current renderable
 * at once or shows a progress bar while the loader fetches one. The node field is shared by the
 * gesture callbacks: one-finger drags rotate it around one axis chosen at the start of each drag,
 * pinches scale it, and both do nothing while node is null.
 */
package jp.obnotia.vamp.ar.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.ar.ArLoader;
import jp.obnotia.vamp.core.logging.CoreLogger;

public final class ArSceneView extends FrameLayout implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Holds the reflectively built SceneView, typed as its SurfaceView base; every Sceneform call
     * on it goes through Method.invoke.
     */
    private SurfaceView sceneView = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Sceneform Node built by startSpin and cleared by removeNode; the gesture callbacks check it
     * for null before touching it.
     */
    Object node = null;
    /**
     * Uniform world scale given to a new node in startSpin; set from loader.getScale() in the
     * constructor.
     */
    private float modelScale = 1.0F;
    /**
     * Axis locked for the current drag; NONE until the first onScroll of a drag picks one, and
     * reset to NONE on a single-pointer ACTION_UP.
     */
    private ScrollDirection scrollDirection = ScrollDirection.NONE;
    /**
     * Sceneform Renderable attached to a new node; load checks it to choose between spinning now
     * and fetching first.
     */
    Object renderable = null;

    /**
     * The scene view is made visible first, so it shows in both branches; when loadRenderable
     * throws, the progress bar is removed and the same exception is rethrown after logging.
     */
    public final void load(ArLoader loader) throws ClassNotFoundException, IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException {
        sceneView.setVisibility(SurfaceView.VISIBLE);

        boolean loaded = renderable != null;
        if (loaded) {
            startSpin();
        } else {
            // Added after the scene view, so the bar is drawn on top of it, centred.
            ProgressBar progressBar = new ProgressBar(getContext());
            LayoutParams progressParams =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            addView(progressBar, progressParams);

            try {
                // The callback gets both this view and the bar, so it can reach the view and the
                // bar once loading ends.
                loader.loadRenderable(getContext(), new LoadProgressCallback(this, progressBar));
            } catch (Exception e) {
                CoreLogger.error(e.getMessage());
                removeView(progressBar);
                throw e;
            }
        }
    }

    /**
     * Throws the reflective exceptions if the Sceneform classes or their members cannot be found,
     * so the view cannot be built without Sceneform at run time.
     */
    public ArSceneView(Context context, ArLoader loader) throws ClassNotFoundException, IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException {
        super(context);

        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        Class<?> onPeekTouchListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
        Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");

        // Added as the first child, filling this layout.
        sceneView = (SurfaceView)sceneViewClass.getConstructor(Context.class).newInstance(context);
        sceneView.setBackgroundColor(Color.WHITE);
        addView(sceneView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
        InvocationHandler peekTouchHandler = new PeekTouchHandler();
        // The listener interface is implemented by a Proxy whose every call goes to
        // PeekTouchHandler, which feeds the two detectors below.
        Object onPeekTouchListener = Proxy.newProxyInstance(onPeekTouchListenerClass.getClassLoader(), new Class[]{onPeekTouchListenerClass}, peekTouchHandler);
        sceneClass.getMethod("addOnPeekTouchListener", onPeekTouchListenerClass).invoke(scene, onPeekTouchListener);

        // Both detectors get events only from PeekTouchHandler, not from this view's own touch
        // handling.
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);

        // Kept hidden until load makes it visible.
        sceneView.setVisibility(SurfaceView.GONE);
        modelScale = loader.getScale();
    }

    /**
     * Each call makes a new node, attaches the current renderable and overwrites the node field.
     * The node sits at world position (0, -0.15, -0.5) with scale Vector3.one scaled by
     * modelScale, so modelScale 0.2 gives (0.2, 0.2, 0.2).
     */
    final void startSpin() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
        Class<?> renderableClass = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
        Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");
        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
        Class.forName("com.google.ar.sceneform.Camera");
        Class<?> quaternionEvaluatorClass = Class.forName("com.google.ar.sceneform.math.QuaternionEvaluator");

        node = nodeClass.newInstance();
        nodeClass.getMethod("setRenderable", renderableClass).invoke(node, renderable);
        Object nodePos = vector3Class.getConstructor(float.class, float.class, float.class).newInstance(0f, -0.15f, -0.5f);
        nodeClass.getMethod("setWorldPosition", vector3Class).invoke(node, nodePos);
        Object nodeScale = vector3Class.getMethod("one").invoke(null);
        nodeScale = vector3Class.getMethod("scaled", float.class).invoke(nodeScale, modelScale);
        nodeClass.getMethod("setWorldScale", vector3Class).invoke(node, nodeScale);

        Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
        // Once added to the scene, the node is what removeNode later takes out.
        sceneClass.getMethod("addChild", nodeClass).invoke(scene, node);

        // Animate.
        Method quaternionAxisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class);
        // Four keyframes about the Y axis at 0, 120, 240 and 360, so each step spans 120 and is
        // interpolated the intended way round; a single 0-to-360 pair would start and end at the
        // same orientation.
        Object q1 = quaternionAxisAngle.invoke(null, (vector3Class.getConstructor(float.class, float.class, float.class)).newInstance(0f, 1f, 0f), 0);
        Object q2 = quaternionAxisAngle.invoke(null, (vector3Class.getConstructor(float.class, float.class, float.class)).newInstance(0f, 1f, 0f), 120);
        Object q3 = quaternionAxisAngle.invoke(null, (vector3Class.getConstructor(float.class, float.class, float.class)).newInstance(0f, 1f, 0f), 240);
        Object q4 = quaternionAxisAngle.invoke(null, (vector3Class.getConstructor(float.class, float.class, float.class)).newInstance(0f, 1f, 0f), 360);

        // Sets the first keyframe right away so the node does not jump when the delayed animation
        // begins.
        nodeClass.getMethod("setWorldRotation", quaternionClass).invoke(node, q1);
        ObjectAnimator orbitAnimation = new ObjectAnimator();
        orbitAnimation.setObjectValues(q1, q2, q3, q4);
        // ObjectAnimator finds the setter for this property name on the target node at run time.
        orbitAnimation.setPropertyName("worldRotation");
        // ObjectAnimator has no built-in evaluator for quaternions, so Sceneform's
        // QuaternionEvaluator is created reflectively.
        orbitAnimation.setEvaluator((TypeEvaluator<?>) quaternionEvaluatorClass.newInstance());
        // No repeat: one full turn in 1000 ms at constant speed.
        orbitAnimation.setRepeatCount(0);
        orbitAnimation.setInterpolator((new LinearInterpolator()));
        orbitAnimation.setDuration(1000);
        orbitAnimation.setTarget(node);
        // Posted to the main looper and started there after 500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedAnimatorStart(orbitAnimation), 500);
    }

    /**
     * Nulling node stops the gesture callbacks from acting on it; the scene view is hidden even
     * when there was no node.
     */
    public final void removeNode() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
        Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");

        if (node != null && sceneView != null) {
            Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
            sceneClass.getMethod("removeChild", nodeClass).invoke(scene, node);
            node = null;
        }

        sceneView.setVisibility(SurfaceView.GONE);
    }

    public final void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        // Forwards to SceneView.destroy.
        sceneViewClass.getMethod("destroy").invoke(sceneView);
    }

    public final SurfaceView getSurfaceView() { return this.sceneView; }

    public final void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        // Forwards to SceneView.pause; resume below forwards to SceneView.resume.
        sceneViewClass.getMethod("pause").invoke(sceneView);
    }

    public final void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
        sceneViewClass.getMethod("resume").invoke(sceneView);
    }

    /**
     * Gets every call made on the proxy listener; only onPeekTouch is handled, and every call
     * returns null.
     */
    private final class PeekTouchHandler implements InvocationHandler {
        public final Object invoke(Object _proxy, Method method, Object[] _args) {
            String methodName = method.getName();
            CoreLogger.debug();
            switch (methodName) {
                case "onPeekTouch":
                    // The MotionEvent is taken from the second argument; calls without one are
                    // ignored.
                    if (_args.length >= 2 && _args[1] instanceof MotionEvent) {
                        MotionEvent event = (MotionEvent)_args[1];
                        // One pointer goes to the gesture detector for drags, two or more to the
                        // scale detector for pinches.
                        if (event.getPointerCount() == 1) {
                            // Clearing the direction on lift lets the next drag choose its axis
                            // afresh; the up event still reaches the gesture detector.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                scrollDirection = ScrollDirection.NONE;
                            }
                            gestureDetector.onTouchEvent(event);
                        } else {
                            scaleDetector.onTouchEvent(event);
                        }
                    }
                    break;
            }

            return null;
        }
    }

    /**
     * These return values reach only GestureDetector.onTouchEvent, whose result PeekTouchHandler
     * drops.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (node == null) {
            return false;
        }

        // The first scroll event of a drag only picks the axis and rotates nothing; a tie goes
        // horizontal, so distanceX 5 and distanceY -5 give HORIZONTAL.
        if (scrollDirection == ScrollDirection.NONE) {
            // scroll direction is not determined.
            scrollDirection = Math.abs(distanceX) >= Math.abs(distanceY)
                    ? ScrollDirection.HORIZONTAL
                    : ScrollDirection.VERTICAL;

            return true;
        }

        try {
            Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
            Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
            Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");
            // Quaternion components are read straight from its public float fields.
            Field quaternionXField = quaternionClass.getField("x");
            Field quaternionYField = quaternionClass.getField("y");
            Field quaternionZField = quaternionClass.getField("z");
            Field quaternionWField = quaternionClass.getField("w");

            if (scrollDirection == ScrollDirection.HORIZONTAL) {
                Object modelQuaternion = nodeClass.getMethod("getWorldRotation").invoke(node);
                Object up = vector3Class.getMethod("up").invoke(null);
                // Keeps only the y and w parts of the current rotation, dropping x and z, then
                // turns it about the up axis by -0.3 × distanceX; distanceX 10 gives an angle of
                // -3.
                Object motionQuaternion = quaternionClass.getConstructor(float.class, float.class, float.class, float.class).newInstance(0f, quaternionYField.getFloat(modelQuaternion), 0f, quaternionWField.getFloat(modelQuaternion));

                Object axisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class).invoke(null, up, (-1 * distanceX * 0.3f));
                Method quaternionMultiply = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
                nodeClass.getMethod("setWorldRotation", quaternionClass).invoke(node, quaternionMultiply.invoke(null, motionQuaternion, axisAngle));
            } else if (scrollDirection == ScrollDirection.VERTICAL) {
                Object modelQuaternion = nodeClass.getMethod("getWorldRotation").invoke(node);
                Object right = vector3Class.getMethod("right").invoke(null);
                // Keeps only the x and w parts, dropping any yaw from the spin or horizontal
                // drags, then turns it about the right axis by -0.3 × distanceY.
                Object motionQuaternion = quaternionClass.getConstructor(float.class, float.class, float.class, float.class).newInstance(quaternionXField.getFloat(modelQuaternion), 0f, 0f, quaternionWField.getFloat(modelQuaternion));

                Object axisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class).invoke(null, right, (-1 * distanceY * 0.3f));
                Method quaternionMultiply = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
                Method setWorldRotation = nodeClass.getMethod("setWorldRotation", quaternionClass);
                Object newQuaternion = quaternionMultiply.invoke(null, motionQuaternion, axisAngle);
                setWorldRotation.invoke(node, newQuaternion);

                float x = quaternionXField.getFloat(newQuaternion);
                float y = quaternionYField.getFloat(newQuaternion);
                float z = quaternionZField.getFloat(newQuaternion);
                float w = quaternionWField.getFloat(newQuaternion);

                // Clamping vertically not to over rotate.
                CoreLogger.debug();
                CoreLogger.debug();
                Constructor<?> quaternionConstructor = quaternionClass.getConstructor(float.class, float.class, float.class, float.class);
                // Limits w to between -0.9599311 and 0.9599311 to stop over-rotation, keeping x, y
                // and z as they are; w 0.98 is set back to 0.9599311.
                if (w > 0.9599311f) {
                    Object clampingQuaternion = quaternionConstructor.newInstance(x, y, z, 0.9599311f);
                    setWorldRotation.invoke(node, clampingQuaternion);
                } else if (w < -0.9599311f) {
                    Object clampingQuaternion = quaternionConstructor.newInstance(x, y, z, -0.9599311f);
                    setWorldRotation.invoke(node, clampingQuaternion);
                }
            }
        } catch (Exception e) {
            // Reflective failures are logged only, and the event still counts as handled.
            CoreLogger.error(e.getMessage());
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes ScaleGestureDetector skip onScale for this pinch while there is no
        // node.
        return node != null;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (node == null){
            return false;
        }
        try {
            Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
            Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
            Object currentScale = nodeClass.getMethod("getWorldScale").invoke(node);
            // Multiplies the current world scale by each event's factor, so changes compound with
            // no limit: 1.1 twice gives 1.21 times.
            Object newScale = vector3Class.getMethod("scaled", float.class).invoke(currentScale, detector.getScaleFactor());
            nodeClass.getMethod("setWorldScale", vector3Class).invoke(node, newScale);
        } catch (Exception e) {
            CoreLogger.error(e.getMessage());
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
