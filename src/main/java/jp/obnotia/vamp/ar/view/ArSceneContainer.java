/*
 * Hosts a Sceneform AR scene view inside a FrameLayout and places, turns and scales one model node
 * in it, reaching every Sceneform and ARCore type by name through reflection. The constructor
 * builds the scene view, hides plane rendering and installs proxy listeners. Touches seen by the
 * scene are split between a scroll detector and a pinch detector, and each frame update places the
 * node once the camera is tracking. loadModel starts loading the renderable through the ArLoader,
 * placeNode puts it in front of the camera, and removeNode takes it out so a later tracking frame
 * can place it again. setSession, pause, resume and destroy pass straight through to the scene
 * view.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import jp.obnotia.vamp.ar.ArLoader;
import jp.obnotia.vamp.core.logging.CoreLogger;

/**
 * SceneView のコンテナ
 */
public final class ArSceneContainer extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The Sceneform ArSceneView, held as its SurfaceView supertype. It stays null if creating it
     * fails in the constructor, and the null checks in several methods below rely on that.
     */
    private SurfaceView sceneView;
    /**
     * Model attached to each node placeNode creates; loadModel starts a load only while this is
     * null.
     */
    Object renderable;
    /**
     * The single placed model node, or null when none is in the scene. The update listener places
     * a new one only while this is null, and the gesture handlers ignore input while it is null.
     */
    private Object node;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Uniform world scale taken from the ArLoader and applied to each node when it is placed.
     */
    private float scale;

    /**
     * Locks a drag to one axis: the first scroll event after a touch picks the axis, and lifting
     * the finger resets it to NONE.
     */
    private ScrollDirection scrollMode = ScrollDirection.NONE;

    private ArSceneContainer(Context context) {
        super(context);
    }

    /**
     * When arObject is null, the result is only an empty FrameLayout. Any reflection failure is
     * logged and swallowed, which leaves the container partly built: sceneView may be null, or set
     * without its listeners.
     */
    public ArSceneContainer(Context context, final ArLoader arObject) {
        this(context);

        if (arObject == null) {
            CoreLogger.error("ARObject is null.");
            return;
        }

        try {
            // classes
            Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");
            Class<?> classPlaneRenderer = Class.forName("com.google.ar.sceneform.rendering.PlaneRenderer");
            Class<?> classOnPeekTouchListener = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
            Class<?> classOnUpdateListener = Class.forName("com.google.ar.sceneform.Scene$OnUpdateListener");
            Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");

            // constructors
            Constructor<?> constructorArSceneView = classArSceneView.getConstructor(Context.class);

            // methods
            Method getPlaneRendererMethod = classArSceneView.getMethod("getPlaneRenderer");
            Method setEnabledMethod = classPlaneRenderer.getMethod("setEnabled", boolean.class);
            Method getSceneMethod = classArSceneView.getMethod("getScene");
            Method addOnPeekTouchListenerMethod = classScene.getMethod("addOnPeekTouchListener", classOnPeekTouchListener);
            Method addOnUpdateListenerMethod = classScene.getMethod("addOnUpdateListener", classOnUpdateListener);

            sceneView = (SurfaceView) constructorArSceneView.newInstance(context);

            // FrameLayout レイアウトの設定
            LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            addView(sceneView, frameLayoutParams);

            sceneView.setVisibility(View.GONE);

            this.gestureDetector = new GestureDetector(context, this);
            // Both detectors are fed only from the scene's peek-touch listener below, not from
            // this view's own touch events.
            this.scaleDetector = new ScaleGestureDetector(context, this);

            Object planeRenderer = getPlaneRendererMethod.invoke(sceneView);
            // Disabling the plane renderer keeps detected surfaces from being drawn over the
            // camera image.
            setEnabledMethod.invoke(planeRenderer, false);
            sceneView.setVisibility(View.VISIBLE);

            Object scene = getSceneMethod.invoke(sceneView);

            // The Sceneform listener interfaces are implemented with dynamic proxies because their
            // types are only known at run time; the handlers below dispatch by method name.
            Object instanceOnPeekTouchListener = Proxy.newProxyInstance(
                    classOnPeekTouchListener.getClassLoader(),
                    new Class[]{classOnPeekTouchListener},
                    new PeekTouchHandler());
            addOnPeekTouchListenerMethod.invoke(scene, instanceOnPeekTouchListener);

            Object instanceOnUpdateListener = Proxy.newProxyInstance(
                    classOnUpdateListener.getClassLoader(),
                    new Class[]{classOnUpdateListener},
                    new UpdateHandler());
            addOnUpdateListenerMethod.invoke(scene, instanceOnUpdateListener);

            this.scale = arObject.getScale();
        } catch (Exception e) {
            CoreLogger.error(e.toString());
        }
    }

    /**
     * Shows the scene view and, if no model is loaded yet, centers a progress bar and asks the
     * ArLoader to load into a RenderableLoadCallback that receives this container and the bar. If
     * the load call throws, the bar is removed, a toast is shown and the exception is rethrown.
     * When a model is already loaded, the method only shows the view.
     */
    public void loadModel(final ArLoader arObject) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        sceneView.setVisibility(View.VISIBLE);

        if (renderable == null) {
            // モデルが未ロードの場合は、ロードを行う
            ProgressBar progressBar = new ProgressBar(this.getContext());

            LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            this.addView(progressBar, frameLayoutParams);

            try {
                arObject.load(getContext(), new RenderableLoadCallback(this, progressBar));
            } catch (Exception e) {
                CoreLogger.debug();
                CoreLogger.error(e.getMessage());
                this.removeView(progressBar);
                Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();
                throw e;
            }
        }
    }

    /**
     * Creates a node that holds the renderable at a fixed offset from the camera and attaches it
     * to the scene. It is called from the update listener once tracking begins while node is null.
     */
    public void placeNode() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // classes
        Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");
        Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
        Class<?> classRenderable = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");
        Class<?> classNodeParent = Class.forName("com.google.ar.sceneform.NodeParent");
        Class<?> classCamera = Class.forName("com.google.ar.sceneform.Camera");
        Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");
        Class<?> classQuaternion = Class.forName("com.google.ar.sceneform.math.Quaternion");

        // constructors
        Constructor<?> constructorVector3 = classVector3.getConstructor(float.class, float.class, float.class);

        // methods
        Method getSceneMethod = classArSceneView.getMethod("getScene");
        Method getCameraMethod = classScene.getMethod("getCamera");
        Method getWorldPositionMethod = classCamera.getMethod("getWorldPosition");
        Method getWorldRotationMethod = classCamera.getMethod("getWorldRotation");
        Method rotateVectorMethod = classQuaternion.getMethod("rotateVector", classQuaternion, classVector3);
        Method addMethod = classVector3.getMethod("add", classVector3, classVector3);
        Method setWorldPositionMethod = classNode.getMethod("setWorldPosition", classVector3);
        Method setRenderableMethod = classNode.getMethod("setRenderable", classRenderable);
        Method setWorldScaleMethod = classNode.getMethod("setWorldScale", classVector3);
        Method setParentMethod = classNode.getMethod("setParent", classNodeParent);

        Object scene = getSceneMethod.invoke(sceneView);
        Object camera = getCameraMethod.invoke(scene);
        Object worldPosition = getWorldPositionMethod.invoke(camera);
        Object worldRotation = getWorldRotationMethod.invoke(camera);

        // カメラの回転でオフセットベクトルを回転 = 目的地へのベクトル
        Object direction = constructorVector3.newInstance(0, -0.15f, -0.7f);
        Object rotationVector = rotateVectorMethod.invoke(null, worldRotation, direction);

        // 目的地へのベクトル + カメラの位置 = 目的地
        Object positionResult = addMethod.invoke(null, worldPosition, rotationVector);

        // Position, renderable and scale are all set before setParent, so the node joins the scene
        // already complete.
        node = classNode.newInstance();
        setWorldPositionMethod.invoke(node, positionResult);

        setRenderableMethod.invoke(node, renderable);

        // For example, a scale of 0.5 gives the vector (0.5, 0.5, 0.5).
        Object scaleResult = constructorVector3.newInstance(scale, scale, scale);
        setWorldScaleMethod.invoke(node, scaleResult);

        setParentMethod.invoke(node, scene);
    }

    /**
     * Hands an ARCore Session to the scene view; the call is ignored when the scene view was never
     * created.
     */
    public void setSession(Object session) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView != null) {
            Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");
            Class<?> classArSession = Class.forName("com.google.ar.core.Session");

            Method setupSessionMethod = classArSceneView.getMethod("setupSession", classArSession);
            setupSessionMethod.invoke(sceneView, session);
        }
    }


    /**
     * Detaching the node and clearing the field lets the update listener place a fresh node on a
     * later tracking frame.
     */
    public void removeNode() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");
        Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");

        if (node != null) {
            Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");

            Method getSceneMethod = classArSceneView.getMethod("getScene");

            Object scene = getSceneMethod.invoke(sceneView);

            Method removeChildMethod = classScene.getMethod("removeChild", classNode);
            removeChildMethod.invoke(scene, node);

            node = null;
        }

        // Without a scene view (construction failed) there is nothing to hide, and the 3D mode
        // that follows still loads.
        if (sceneView != null) {
            sceneView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the scene view; does nothing when there is no scene view.
     */
    public void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView != null) {
            Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");

            Method destroyMethod = classArSceneView.getMethod("destroy");
            destroyMethod.invoke(sceneView);
        }
    }

    public SurfaceView getSceneView() {
        return sceneView;
    }

    /**
     * The class and method are resolved before the null check, so a missing Sceneform class throws
     * even when there is no scene view.
     */
    public boolean hasSession() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");

        Method getSessionMethod = classArSceneView.getMethod("getSession");
        return sceneView != null && getSessionMethod.invoke(sceneView) != null;
    }

    public void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (sceneView != null) {
            Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");

            Method pauseMethod = classArSceneView.getMethod("pause");
            pauseMethod.invoke(sceneView);
        }
    }

    public void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");

        Method resumeMethod = classArSceneView.getMethod("resume");
        resumeMethod.invoke(sceneView);
    }

    /*
     *  GestureDetector.OnGestureListener
     */

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * GestureDetector reports distanceX as the previous x minus the current x, so dragging left
     * gives positive values. The first event of a drag only fixes the axis from whichever distance
     * is larger, and it is consumed. Later horizontal events turn the node around the world up
     * axis, and vertical ones are consumed without effect.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (node == null) {
            return false;
        }

        if (scrollMode == ScrollDirection.NONE) {
            scrollMode = Math.abs(distanceX) >= Math.abs(distanceY) ? ScrollDirection.HORIZONTAL : ScrollDirection.VERTICAL;
            return true;
        }
        try {
            // classes
            Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
            Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");
            Class<?> classQuaternion = Class.forName("com.google.ar.sceneform.math.Quaternion");

            // constructors
            Constructor<?> constructorQuaternion = classQuaternion.getConstructor(float.class, float.class, float.class, float.class);

            // methods
            Method getLocalRotationMethod = classNode.getMethod("getLocalRotation");
            Method upMethod = classVector3.getMethod("up");
            Method axisAngleMethod = classQuaternion.getMethod("axisAngle", classVector3, float.class);
            Method multiplyMethod = classQuaternion.getMethod("multiply", classQuaternion, classQuaternion);
            Method setLocalRotationMethod = classNode.getMethod("setLocalRotation", classQuaternion);

            // fields
            Field fieldX = classQuaternion.getField("x");
            Field fieldY = classQuaternion.getField("y");
            Field fieldZ = classQuaternion.getField("z");
            Field fieldW = classQuaternion.getField("w");

            if (scrollMode == ScrollDirection.HORIZONTAL) {
                Object localRotation = getLocalRotationMethod.invoke(node);
                Object vectorUp = upMethod.invoke(null);
                // Only the y and w components of the current rotation are kept, so any tilt is
                // dropped and the node keeps turning about the vertical axis alone.
                Object qt1 = constructorQuaternion.newInstance(0f, fieldY.getFloat(localRotation), 0f, fieldW.getFloat(localRotation));
                // The angle is 0.3 per pixel of movement, so a 10 pixel drag to the left yields
                // -3.
                Object qt2 = axisAngleMethod.invoke(null, vectorUp, -distanceX * 0.3f);
                Object qyNew = multiplyMethod.invoke(null, qt1, qt2);

                setLocalRotationMethod.invoke(node, qyNew);
            }

            return true;
        } catch (Exception e) {
            CoreLogger.error(e.getMessage());
            return false;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /*
     *  ScaleGestureDetector.OnScaleGestureListener
     */

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplies the node's local scale by this step's pinch factor and sets the result as its
        // world scale. For example, a local scale of 0.5 with a factor of 1.1 becomes 0.55 on each
        // axis.
        if (node == null) {
            return false;
        }

        try {
            Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
            Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");

            Method getLocalScaleMethod = classNode.getMethod("getLocalScale");
            Method scaledMethod = classVector3.getMethod("scaled", float.class);
            Method setWorldScaleMethod = classNode.getMethod("setWorldScale", classVector3);

            Object localScale = getLocalScaleMethod.invoke(node);
            Object scaled = scaledMethod.invoke(localScale, detector.getScaleFactor());

            setWorldScaleMethod.invoke(node, scaled);
            return true;
        } catch (Exception e) {
            CoreLogger.error(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false while no node exists makes the detector ignore the whole pinch.
        return node != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * シーンの OnPeekTouchListener の呼び出しを処理し、ジェスチャー検出器へ渡します。
     */
    private final class PeekTouchHandler implements InvocationHandler {

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            switch (method.getName()) {
                case "onPeekTouch":
                    if (objects.length < 2) {
                        return null;
                    }

                    // The second argument is the MotionEvent. Multi-finger events go only to the
                    // pinch detector and single-finger ones only to the scroll detector, so pinch
                    // events are kept away from rotation.
                    if (objects[1] instanceof MotionEvent) {
                        final MotionEvent event = (MotionEvent) objects[1];
                        if (event.getPointerCount() != 1) {
                            scaleDetector.onTouchEvent(event);
                        } else {
                            // The axis lock is cleared on lift before the event is forwarded, so
                            // the next drag chooses its axis afresh.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                scrollMode = ScrollDirection.NONE;
                            }

                            gestureDetector.onTouchEvent(event);
                        }
                    }
                    break;
            }

            return null;
        }
    }

    /**
     * AR のフレーム更新時のイベントリスナーです。
     */
    private final class UpdateHandler implements InvocationHandler {

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            // Runs on every scene update; exceptions are logged rather than passed back into
            // Sceneform.
            switch (method.getName()) {
                case "onUpdate":
                    try {
                        Class<?> classArSceneView = Class.forName("com.google.ar.sceneform.ArSceneView");
                        Class<?> classFrame = Class.forName("com.google.ar.core.Frame");
                        Class<?> classCamera = Class.forName("com.google.ar.core.Camera");

                        if (sceneView != null) {
                            Method getArFrameMethod = classArSceneView.getMethod("getArFrame");
                            Object frame = getArFrameMethod.invoke(sceneView);
                            // No ARCore frame is available yet, so this update is skipped.
                            if (frame == null) {
                                CoreLogger.debug();
                                return null;
                            }

                            Method getCameraMethod = classFrame.getMethod("getCamera");
                            Object camera = getCameraMethod.invoke(frame);

                            if (camera != null) {
                                Method getTrackingStateMethod = classCamera.getMethod("getTrackingState");
                                Object trackingState = getTrackingStateMethod.invoke(camera);
                                // Tracking state is compared by name. The node is placed on the
                                // first tracking frame while none exists, and later frames leave
                                // it alone.
                                if (trackingState.toString().toUpperCase(Locale.ROOT).equals("TRACKING") && node == null) {
                                    placeNode();
                                }
                            }
                        }
                    } catch (Exception e) {
                        CoreLogger.error(e.getMessage());
                    }
                    break;
            }

            return null;
        }
    }
}
