/*
 * Shows one loaded model full screen in either a plain 3D view or an ARCore camera scene, with a
 * close button, a mode toggle, a labelled action button and a photo button laid over it. onCreate
 * reads the configuration and loader from saved state or the launching intent, builds the views
 * and starts in 3D mode. Each onResume then checks for ARCore, asks once for camera and storage
 * permissions, and builds the ARCore session by reflection. isStarted pairs each resume with at
 * most one pause of whichever view matches the current mode, and release destroys both views and
 * nulls them so later calls skip them. Outcomes are posted as ArEvent objects on the shared
 * EventBus only when a subscriber exists.
 */
package jp.obnotia.vamp.ar;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.obnotia.vamp.core.eventbus.EventBus;
import jp.obnotia.vamp.core.logging.CoreLogger;
import jp.obnotia.vamp.ar.view.ArSceneContainer;
import jp.obnotia.vamp.ar.view.ArSceneView;
import jp.obnotia.vamp.ar.view.LargeRoundIconView;
import jp.obnotia.vamp.ar.view.ModeToggleView;
import jp.obnotia.vamp.ar.view.SmallRoundIconView;
import jp.obnotia.vamp.ar.view.TextButton;
import jp.obnotia.vamp.player.ExternalAppLauncher;

/**
 * AR表示を行うActivity
 * Google ARCoreのセッションと3D描画を扱います。
 */
public class ARActivity extends Activity implements View.OnClickListener {

  public static final int DEFAULT_FLAGS = 0;

  /**
   * These four keys name saved-state entries; the loader and configuration keys are also the
   * intent extra names onCreate reads on a fresh start, so a launcher must use the same strings.
   */
  private static final String IS_STARTED_KEY = "jp.obnotia.vamp.ar.IsStartedKey";

  private static final String AR_OBJECT_KEY = "jp.obnotia.vamp.ar.ARObjectKey";

  private static final String AR_CONFIGURATION_KEY = "jp.obnotia.vamp.ar.ARConfigurationKey";

  private static final String SESSION_INIT_FAILED_KEY = "jp.obnotia.vamp.ar.SessionInitializationFailedKey";

  /**
   * Null here makes onCreate end the screen after building its views.
   */
  private ArConfiguration configuration;

  /**
   * Supplies the model to both views and the action button's label and external link.
   */
  private ArLoader loader;

  /**
   * Plain 3D renderer shown in "3D" mode; null after release.
   */
  ArSceneView sceneView;
  /**
   * ARCore view shown in "AR" mode; while it has no session, each onResume tries to build one.
   */
  ArSceneContainer sceneContainer;
  /**
   * Hidden until camera permission is confirmed; its getMode picks which view onPause, onResume
   * and release act on.
   */
  ModeToggleView modeToggle;
  /**
   * Hidden unless external storage is mounted read-write and both storage permissions are granted.
   */
  private LargeRoundIconView photoButton;

  /**
   * Parent of both scene views and the overlay; the screenshot veil and the moving image are added
   * here too.
   */
  FrameLayout rootLayout;

  private FrameLayout topLayout;
  private FrameLayout bottomLayout;

  /**
   * Static, so it outlives this activity instance: after one install request, later screens in the
   * same process call requestInstall with false as its second argument.
   */
  private static boolean installRequested;

  ArResult resultHolder;

  /**
   * True from onResume until onPause or release, so a pause runs at most once per resume.
   */
  private boolean isStarted = false;
  /**
   * Once true, checkPermissionsAndStart does nothing, and the flag is kept across recreation
   * through the saved state.
   */
  private boolean sessionInitFailed = false;
  /**
   * Set once this screen has asked for its missing permissions, so the resume after the answer
   * builds the session with what was granted instead of asking again.
   */
  private boolean permissionRequested = false;

  @Override
  protected final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    // requestWindowFeature has to come before setContentView below, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Converts dp to px for the overlay buttons built below.
    final float density = getResources().getDisplayMetrics().density;

    // After recreation the saved state wins over the intent; with neither, both stay null.
    if (savedInstanceState != null) {
      configuration = (ArConfiguration) savedInstanceState
          .getSerializable(AR_CONFIGURATION_KEY);

      loader = (ArLoader) savedInstanceState
          .getSerializable(AR_OBJECT_KEY);
    } else {
      final Intent intent = getIntent();
      if (intent != null) {
        configuration = (ArConfiguration) intent
            .getSerializableExtra(AR_CONFIGURATION_KEY);

        loader = (ArLoader) intent.getSerializableExtra(AR_OBJECT_KEY);
      }
    }

    rootLayout = new FrameLayout(this);
    // With splitting off, a touch that starts on one overlay view is not split across its
    // siblings, so two buttons cannot be pressed at once.
    rootLayout.setMotionEventSplittingEnabled(false);
    rootLayout.setBackgroundColor(Color.WHITE);
    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    setContentView(rootLayout, layoutParams);

    // add ar view
    final FrameLayout.LayoutParams sceneViewLayoutParams = new FrameLayout.
        LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    // A failure here ends the screen before any overlay exists; applyPadding and release check for
    // null views because of exits like this.
    try {
      sceneView = new ArSceneView(this, loader);
    } catch (final Exception e) {
      CoreLogger.error(e.getMessage());
      if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
        EventBus.getInstance().post(ArEvent.fromError(new ArError(ArError.ErrorCode.UNKNOWN, "ARConfiguration is null.")));
      }
      // release runs before finish so anything built so far is destroyed; isStarted is still false
      // here, so only the destroy steps run.
      release();
      finish();
      return;
    }
    rootLayout.addView(sceneView, sceneViewLayoutParams);

    // Both scene views fill the root with the same parameters and stack; the one added later draws
    // on top.
    sceneContainer = new ArSceneContainer(this, loader);
    rootLayout.addView(sceneContainer, sceneViewLayoutParams);

    // Starts in 3D: pauses the AR container and loads the model into the plain view.
    switchMode("3D");

    // add ar overlay views
    final LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    final FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams
        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    linearLayoutParams.gravity = Gravity.CENTER;
    rootLayout.addView(linearLayout, linearLayoutParams);

    topLayout = new FrameLayout(this);
    topLayout.setBackgroundColor(Color.TRANSPARENT);
    linearLayout.addView(topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    final SmallRoundIconView closeButton = new SmallRoundIconView(this, density);
    closeButton.setTag("close_button");
    closeButton.setOnClickListener(this);
    closeButton.setVisibility(View.VISIBLE);
    // The cast relies on the button having set FrameLayout.LayoutParams on itself; the parameters
    // are changed in place before addView, which keeps them.
    final FrameLayout.LayoutParams closeButtonParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
    closeButtonParams.gravity = Gravity.START | Gravity.TOP;
    topLayout.addView(closeButton);

    modeToggle = new ModeToggleView(this, density);
    modeToggle.setListener(new ModeToggleView.ModeChangeListener() {
      @Override
      public final void onModeChanged(final String mode) {
        switchMode(mode);
      }
    });
    // INVISIBLE rather than GONE keeps its space in the top bar; checkPermissionsAndStart or the
    // permission result shows it once the camera may be used.
    modeToggle.setVisibility(View.INVISIBLE);
    final FrameLayout.LayoutParams modeToggleParams = (FrameLayout.LayoutParams) modeToggle.getLayoutParams();
    modeToggleParams.gravity = Gravity.END | Gravity.TOP;
    topLayout.addView(modeToggle);

    final FrameLayout centerLayout = new FrameLayout(this);
    final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    layoutParam.weight = 1.0f;
    linearLayout.addView(centerLayout, layoutParam);

    bottomLayout = new FrameLayout(this);
    bottomLayout.setBackgroundColor(Color.TRANSPARENT);
    linearLayout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    final TextButton button = new TextButton(this, loader.getButtonLabel());
    // Tapping posts ArEvent(2) and, if the loader has a non-empty link, opens it; a launch failure
    // is only logged, so the screen stays open.
    button.setListener(new TextButton.ClickListener() {
      @Override
      public final void onTapped() {

        if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
          EventBus.getInstance().post(new ArEvent(2));
        }

        if (!TextUtils.isEmpty(loader.getExternalUrl())) {
          try {
            ExternalAppLauncher.launch(ARActivity.this, loader.getExternalUrl());
          } catch (final ExternalAppLauncher.NotLaunchException e) {
            CoreLogger.error(e.toString());
          }
        }
      }
    });
    final FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) button.getLayoutParams();
    buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    bottomLayout.addView(button);

    photoButton = new LargeRoundIconView(this, density);
    photoButton.setTag("photo_button");
    photoButton.setOnClickListener(this);
    photoButton.setVisibility(View.INVISIBLE);
    final FrameLayout.LayoutParams photoButtonParams = (FrameLayout.LayoutParams) photoButton.getLayoutParams();
    photoButtonParams.gravity = Gravity.BOTTOM;
    bottomLayout.addView(photoButton);

    // The check comes after all views are built, so release has full views to destroy here.
    if (configuration == null) {
      CoreLogger.trace();

      CoreLogger.info("initialization failed.");

      if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
        EventBus.getInstance().post(ArEvent.fromError(new ArError(ArError.ErrorCode.UNKNOWN, "ARConfiguration is null.")));
      }
      release();
      finish();
      return;
    }

    // Pads the bars for the orientation the screen starts in; later changes go through
    // onConfigurationChanged.
    applyPadding(getResources().getConfiguration().orientation);
  }

  /**
   * Pads the top and bottom bars away from the screen edges. Portrait uses 5 dp on every outer
   * edge; landscape uses 5 dp on the sides and 18 dp above and below. At density 3.0 that is 15 px
   * each in portrait, and 15 px sides with 54 px top and bottom in landscape; the int cast
   * truncates, so density 1.5 gives 7 px for 5 dp.
   */
  private void applyPadding(final int orientation) {

    // Both bars are missing when onCreate ended early.
    if (topLayout == null || bottomLayout == null) {
      return;
    }

    final float density = getResources().getDisplayMetrics().density;

    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      final int paddingL = (int) (5.0f * density);
      final int paddingB = (int) (5.0f * density);
      final int paddingR = (int) (5.0f * density);

      topLayout.setPadding(paddingL, paddingB, paddingR, 0);
      bottomLayout.setPadding(paddingL, 0, paddingR, paddingB);
    } else {
      final int paddingH = (int) (5.0f * density);
      final int paddingV = (int) (18.0f * density);

      topLayout.setPadding(paddingH, paddingV, paddingH, 0);
      bottomLayout.setPadding(paddingH, 0, paddingH, paddingV);
    }
  }

  /**
   * Moves the model between the two views. "AR" removes it from the plain view, loads it into the
   * AR container and resumes that container; "3D" pauses the container, removes its node and loads
   * the plain view; any other string does nothing. Errors are logged and swallowed, so a failure
   * midway can leave the model in neither view.
   */
  private void switchMode(final String mode) {
    try {
      if (mode.equals("AR")) {
        CoreLogger.trace();

        sceneView.removeNode();
        sceneContainer.loadModel(loader);
        sceneContainer.resume();
      } else if (mode.equals("3D")) {
        CoreLogger.trace();

        sceneContainer.pause();
        sceneContainer.removeNode();
        sceneView.load(loader);
      }
    } catch (final Exception e) {
      CoreLogger.error(e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  protected final void onRestoreInstanceState(final Bundle saveInstanceState) {
    // Reruns after onCreate has already read the same two objects from this bundle, and adds the
    // two flags onCreate does not restore.
    super.onRestoreInstanceState(saveInstanceState);

    configuration = (ArConfiguration) saveInstanceState
        .getSerializable(AR_CONFIGURATION_KEY);

    loader = (ArLoader) saveInstanceState
        .getSerializable(AR_OBJECT_KEY);

    isStarted = saveInstanceState.getBoolean(IS_STARTED_KEY);
    sessionInitFailed = saveInstanceState.getBoolean(SESSION_INIT_FAILED_KEY);
  }

  @Override
  protected final void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // Configuration and loader must be Serializable, as putSerializable requires.
    outState.putSerializable(AR_CONFIGURATION_KEY, configuration);
    outState.putSerializable(AR_OBJECT_KEY, loader);
    outState.putBoolean(IS_STARTED_KEY, isStarted);
    outState.putBoolean(SESSION_INIT_FAILED_KEY, sessionInitFailed);
  }

  @Override
  public final void onPause() {

    super.onPause();

    // Pauses only the view for the current mode; the other view was emptied or paused by
    // switchMode.
    if (isStarted) {
      isStarted = false;
      try {
        if (modeToggle.getMode().equals("3D")) {
          if (sceneView != null) {
            sceneView.pause();
          }
        }
        if (modeToggle.getMode().equals("AR")) {
          if (sceneContainer != null) {
            sceneContainer.pause();
          }
        }
      } catch (final Exception e) {
        CoreLogger.error(e.getMessage());
      }
    }
  }

  @Override
  public final void onBackPressed() {
    // Same exit as the close button: ArEvent(1), release, then finish.
    if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
      EventBus.getInstance().post(new ArEvent(1));
    }
    release();
    finish();
  }

  /**
   * Dispatches on the String tag set in onCreate; views with no tag or another tag are ignored.
   */
  @Override
  public final void onClick(final View view) {
    if (view != null) {
      final Object tag = view.getTag();

      if (tag instanceof String) {
        final String key = (String) tag;

        CoreLogger.trace();

        switch (key) {
          case "close_button":
            if (EventBus.getInstance().hasSubscriber(ArEvent.class)) {
              EventBus.getInstance().post(new ArEvent(1));
            }
            release();
            finish();
            break;
          case "photo_button":
            // Screenshots go into a vamp_ar folder at the root of external storage, which ends up
            // holding only the latest image because every file already in it is deleted first.
            final String dir = Environment.getExternalStorageDirectory() + File.separator + "vamp_ar";
            final File dirFile = new File(dir);
            // mkdirs is only tried when the folder is missing; if it fails, the click ends with a
            // toast and nothing is captured.
            if (!dirFile.exists() && !dirFile.mkdirs()) {
              CoreLogger.error("Failed to make directory to save screenshot.");
              Toast.makeText(this, "Failed to make directory.", Toast.LENGTH_LONG).show();
              return;
            }

            // 以前の画像を削除.
            final File[] oldFiles = dirFile.listFiles();
            // listFiles returns null when the path is not a folder or cannot be read; the empty
            // array turns that case into a no-op.
            for (final File file : oldFiles != null ? oldFiles : new File[0]) {
              file.delete(); // ret ignored
              CoreLogger.trace();
            }

            // A black full-screen veil fades from 90 percent opacity to clear in 100 ms; fillAfter
            // keeps it clear after the animation instead of snapping back to opaque. The listener
            // gets this activity, the veil and the folder.
            final View veil = new View(this);
            veil.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            veil.setBackgroundColor(Color.BLACK);
            rootLayout.addView(veil);

            final AlphaAnimation anim = new AlphaAnimation(0.9f, 0.0f);
            anim.setDuration(100);
            anim.setFillAfter(true);
            anim.setAnimationListener(new ScreenshotAnimationListener(this, veil, dir));
            veil.startAnimation(anim);

            break;
          default:
            break;
        }
      }
    }
  }

  @SuppressLint("InlinedApi")
  @Override
  public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    // 1002 matches the request code in checkPermissionsAndStart. The result is read back through
    // checkSelfPermission rather than grantResults, so the views follow the current grants.
    if (requestCode == 1002) {
      // Only the toggle's visibility changes here; the session itself is built on the resume that
      // follows the dialog.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        CoreLogger.error("Camera permission is required to use ArCore.");
        modeToggle.setVisibility(View.INVISIBLE);
      } else {
        CoreLogger.trace();
        modeToggle.setVisibility(View.VISIBLE);
      }

      // 外部ストレージのstateチェック.
      final String state = Environment.getExternalStorageState();
      // Read-only media counts the same as unmounted, since mounted keeps its false default in
      // that branch.
      boolean mounted = false;
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        mounted = true;
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        mounted = false;
      }
      if (!mounted) {
        photoButton.setVisibility(View.INVISIBLE);
      } else {
        // Application to have both read/write permission to external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          photoButton.setVisibility(View.INVISIBLE);
        } else {
          photoButton.setVisibility(View.VISIBLE);
        }
        CoreLogger.trace();
      }
    }
  }

  /**
   * Runs on each resume while the AR container has no session. It first makes sure ARCore is
   * installed, then collects missing permissions and asks for them once, and only then builds and
   * configures a session and hands it to the container. Any exception in these steps sets
   * sessionInitFailed, which turns every later call into a no-op.
   */
  private void checkPermissionsAndStart() {
    CoreLogger.trace();

    if (!sessionInitFailed) {
      try {
        // INSTALL_REQUESTED ends this call and marks the request, so the next resume runs the
        // method again with false as the second argument; every other result goes on to the
        // permission checks.
        switch (ArCoreSupport.requestInstall(this, !installRequested)) {
          case INSTALL_REQUESTED:
            installRequested = true;
            CoreLogger.trace();
            return;
          case INSTALLED:
            CoreLogger.trace();
            break;
          default:
            break;
        }

        final List<String> permission = new ArrayList<>();

        // Each missing permission is collected so that a single dialog asks for all of them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          permission.add(Manifest.permission.CAMERA);

          modeToggle.setVisibility(View.INVISIBLE);
        } else {
          modeToggle.setVisibility(View.VISIBLE);
        }

        final String state = Environment.getExternalStorageState();
        boolean mounted = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
          mounted = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
          mounted = false;
        }
        if (!mounted) {
          photoButton.setVisibility(View.INVISIBLE);
        } else {
          // Application to have both read/write permission to external storage.
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            CoreLogger.trace();
            photoButton.setVisibility(View.INVISIBLE);
          } else {
            photoButton.setVisibility(View.VISIBLE);
          }
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            CoreLogger.trace();
            photoButton.setVisibility(View.INVISIBLE);
          }
        }

        // Missing permissions are asked for once per screen, also after an earlier refusal.
        if (!permission.isEmpty() && !permissionRequested) {
          permissionRequested = true;
          ActivityCompat.requestPermissions(this, permission.toArray(new String[permission.size()]), 1002);
          return;
        }

        // Loading the ARCore classes by name means a missing library throws ClassNotFoundException
        // here, caught below as a session failure.
        final Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
        final Class<?> configClass = Class.forName("com.google.ar.core.Config");
        final Class<?> configUpdateModeClass = Class.forName("com.google.ar.core.Config$UpdateMode");

        // Equivalent to new Session(this) and new Config(session) through their public
        // constructors.
        final Object session = sessionClass.getConstructor(Context.class).newInstance(this);
        final Object config = configClass.getConstructor(sessionClass).newInstance(session);
        final Method setUpdateMode = configClass.getMethod("setUpdateMode", configUpdateModeClass);

        // Picks the update mode whose name is LATEST_CAMERA_IMAGE, ignoring case; if no constant
        // matches, the config keeps its default mode.
        for (Object updateMode : configUpdateModeClass.getEnumConstants()) {
          if (updateMode.toString().toUpperCase(Locale.ROOT).equals("LATEST_CAMERA_IMAGE")) {
            setUpdateMode.invoke(config, updateMode);
          }
        }

        final Method configure = sessionClass.getMethod("configure", configClass);
        configure.invoke(session, config);
        sceneContainer.setSession(session);
        // In 3D mode the fresh session is paused straight away, because only the plain view is on
        // screen.
        if (modeToggle.getMode().equals("3D")) {
          sceneContainer.pause();
        }
      } catch (Exception e) {
        CoreLogger.error(e.getMessage());
        sessionInitFailed = true;
      }
    }
  }

  @Override
  public final void onResume() {

    super.onResume();

    // sceneContainer is null after release, so a resume then skips session setup.
    if (sceneContainer != null) {
      try {
        // Errors that escape hasSession or the setup are logged here and the resume carries on.
        if (!sceneContainer.hasSession()) {
          checkPermissionsAndStart();
        }
      } catch (final Exception e) {
        CoreLogger.error(e.getMessage());
        e.printStackTrace();
      }
    }

    // Pairs with onPause: only the first resume after a pause restarts a view.
    if (!isStarted) {
      isStarted = true;
      if (modeToggle.getMode().equals("AR")) {
        if (sceneContainer != null) {
          try {
            // Returning skips the 3D branch; a resume failure counts as a session failure, so no
            // more setup attempts are made.
            sceneContainer.resume();
            return;
          } catch (final Exception e) {
            CoreLogger.error(e.getMessage());
            sessionInitFailed = true;
            return;
          }
        }
      }
      if (modeToggle.getMode().equals("3D")) {
        if (sceneView != null) {
          try {
            sceneView.resume();
          } catch (final Exception e) {
            CoreLogger.error(e.getMessage());
          }
        }
      }
    }
  }

  @Override
  public final void onDestroy() {
    // When close or back has already run release, this call finds both views null and isStarted
    // false and does nothing more.
    release();
    super.onDestroy();
  }

  /**
   * Stops the active view, then destroys both views and nulls them. Each step catches its own
   * exception, so a failing pause or destroy does not stop the rest, and the nulling makes a
   * repeat call do nothing.
   */
  private void release() {

    if (isStarted) {
      isStarted = false;
      try {
        if (modeToggle.getMode().equals("3D")) {
          if (sceneView != null) {
            sceneView.pause();
          }
        }
        if (modeToggle.getMode().equals("AR")) {
          if (sceneContainer != null) {
            sceneContainer.pause();
          }
        }
      } catch (final Exception e) {
        CoreLogger.error(e.getMessage());
      }
    }

    if (sceneContainer != null) {
      try {
        sceneContainer.destroy();
      } catch (final Exception e) {
        CoreLogger.error(e.getMessage());
      }
      // Nulled even if destroy threw, so destroy is tried at most once per view.
      sceneContainer = null;
    }

    if (sceneView != null) {
      try {
        sceneView.destroy();
      } catch (final Exception e) {
        CoreLogger.error(e.getMessage());
      }
      sceneView = null;
    }
  }

  @Override
  public final void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // When this callback runs, only the padding is updated; no view is rebuilt.
    applyPadding(newConfig.orientation);
  }

  interface Marker {
  }

  // Shrinks the captured image from full screen into the photo button.
  static void animateScreenshotToButton(final ARActivity activity, final File f, final ScreenshotCapture.ArCallback c) {
    // A missing file only logs, so no animation runs and the callback is never handed on.
    if (!f.exists()) {
      CoreLogger.error("file not exists.");
      return;
    }
    // The decoded image covers the whole root, then slides to the photo button while shrinking to
    // nothing.
    final ImageView movingImage = new ImageView(activity);
    final Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
    movingImage.setImageBitmap(bitmap);
    final GradientDrawable gradient = new GradientDrawable();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      movingImage.setBackground(gradient);
    } else {
      movingImage.setBackgroundDrawable(gradient);
    }
    final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    activity.rootLayout.addView(movingImage, imageParams);

    // Pivot values are in pixels, so 0.5 anchors the scaling at the view's top-left corner, and
    // the translation below moves that corner onto the button's top-left.
    movingImage.setPivotX(0.5f);
    movingImage.setPivotY(0.5f);

    // The offset is the button position minus the image position in window coordinates; for an
    // image at (0, 0) and a button at (480, 1700), the image moves 480 px right and 1700 px down
    // over 500 ms while both scales go from 1 to 0.
    final int[] imagePos = new int[2];
    final int[] buttonPos = new int[2];
    activity.photoButton.getLocationInWindow(buttonPos);
    movingImage.getLocationInWindow(imagePos);

    final AnimatorSet animSet = new AnimatorSet();
    animSet.setDuration(500);
    animSet.play(ObjectAnimator.ofFloat(movingImage, View.TRANSLATION_X, buttonPos[0] - imagePos[0]))
        .with(ObjectAnimator.ofFloat(movingImage, View.TRANSLATION_Y, buttonPos[1] - imagePos[1]))
        .with(ObjectAnimator.ofFloat(movingImage, View.SCALE_X, 0.0f))
        .with(ObjectAnimator.ofFloat(movingImage, View.SCALE_Y, 0.0f));
    animSet.addListener(new AnimationEndListener(activity, movingImage, c));
    animSet.start();
  }

}
