package com.fenvitor.player.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The Android system's part for the app under Robolectric, and no more: it launches the app's
 * activities from intents, lets the main looper run while real time passes (the app's own
 * threads, OkHttp and Rx post back to it), starts the activities and services the app starts,
 * hands the broadcasts aimed at the app to its manifest's receivers, finishes what the app
 * finishes, and reads, clicks and photographs the screen. Everything else
 * (the application class, the managers, what gets loaded) is the app's own doing.
 * <p>
 * Use it in a test run by {@link Runner} (a fresh process per test) with {@code @GraphicsMode(NATIVE)}
 * (for screenshots): {@code Host host = new Host(); host.launch(Host.launcherIntent());
 * host.await("the station", () -> Launch.stationShown(host)); host.clickText("Not now");}
 */
public final class Host {

    /** How much looper time one step runs, and how long the test thread then sleeps. */
    private static final long STEP_MS = 20;
    /** The dangerous permissions, which the user grants at run time (see {@link #grant}); the rest come with the install. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    /** The back stack, oldest first; the last one is the resumed activity. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    private final List<MediaSession> sessions = new CopyOnWriteArrayList<>();
    /** The activities started for a result: the request, to hand the result back to its caller. */
    private final Map<Activity, Intent> requests = new LinkedHashMap<>();
    private int startId;
    /** How many of the broadcasts sent so far went to the manifest's receivers. */
    private int broadcasts;
    /** What the display draws the windows on: only their drawing counts, not the pixels. */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
            app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));

    /**
     * Runs each test in a process of its own, as a fresh start of the app on a device: a sandbox
     * (class loader) for the test alone, so no static state of the app carries over from another
     * test. Use it as {@code @RunWith(Host.Runner.class)}.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // the sandboxes are cached by this configuration: a name of the test's own makes it new
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                    .build();
        }
    }

    /** Sets up what a device has before the app runs: the time, an Android id and the install-time permissions. */
    public Host() {
        // the device's clock shows the time of day (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e3d4a6b7c80");
        try {
            PackageManager pm = app.getPackageManager();
            for (String permission : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!RUNTIME_PERMISSIONS.contains(permission)) {
                    system.grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the system's media session service, which the app's sessions talk to
        ReflectionHelpers.setField(app.getSystemService(MediaSessionManager.class), "mService",
                binder(ISessionManager.class, (method, args) -> {
                    if (!method.getName().equals("createSession")) {
                        return null;
                    }
                    MediaSession session = new MediaSession((String) args[2], (ISessionCallback) args[1]);
                    sessions.add(session);
                    return session.binder;
                }));
    }

    /**
     * A media session of the app as the system's media session service keeps it: the metadata and
     * playback state the app gave it, and the commands a controller (a car, a watch, the lock
     * screen) sends it, which the system hands to the session's callback.
     */
    public static final class MediaSession {

        /** Who sends the commands: the package of Android Auto's media app. */
        private static final String CONTROLLER = "com.google.android.projection.gearhead";

        public final String tag;
        private final ISessionCallback callback;
        private final ISession binder;
        private volatile MediaMetadata metadata;
        private volatile PlaybackState state;

        private MediaSession(String tag, ISessionCallback callback) {
            this.tag = tag;
            this.callback = callback;
            ISessionController controller = binder(ISessionController.class, (method, args) -> null);
            this.binder = binder(ISession.class, (method, args) -> {
                if (method.getName().equals("getController")) {
                    return controller;
                } else if (method.getName().equals("setMetadata")) {
                    metadata = (MediaMetadata) args[0];
                } else if (method.getName().equals("setPlaybackState")) {
                    state = (PlaybackState) args[0];
                }
                return null;
            });
        }

        public MediaMetadata metadata() {
            return metadata;
        }

        public PlaybackState state() {
            return state;
        }

        public void playFromMediaId(String mediaId) throws RemoteException {
            callback.onPlayFromMediaId(CONTROLLER, 0, Process.myUid(), mediaId, null);
        }

        public void playFromSearch(String query) throws RemoteException {
            callback.onPlayFromSearch(CONTROLLER, 0, Process.myUid(), query, null);
        }

        public void pause() throws RemoteException {
            callback.onPause(CONTROLLER, 0, Process.myUid());
        }
    }

    /** The app's newest media session with this tag (the name the app gave it), or null. */
    public MediaSession mediaSession(String tag) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).tag.equals(tag)) {
                return sessions.get(i);
            }
        }
        return null;
    }

    /** A system service's side of a binder interface, in this process: the handler answers each call (null: nothing). */
    private static <T extends IInterface> T binder(Class<T> type, BiFunction<Method, Object[], Object> handler) {
        IBinder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            } else if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object result = handler.apply(method, args);
            Class<?> returns = method.getReturnType();
            return result != null || !returns.isPrimitive() || returns == void.class ? result
                    : Array.get(Array.newInstance(returns, 1), 0);
        }));
    }

    /** The launcher intent the package manager gives for the app (MAIN/LAUNCHER). */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A VIEW intent for a deep link, as a browser or another app sends it. */
    public static Intent viewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * Starts the activity the intent resolves to (explicit, or through the manifest's filters), as
     * the launcher does, lets the app run one step and returns that activity.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        ActivityController<? extends Activity> controller = startActivity(intent, false);
        if (controller == null) {
            throw new IllegalArgumentException("No activity of the app takes " + intent);
        }
        pump();
        return (T) controller.get();
    }

    /** The resumed (top) activity, or null when none is left. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity() {
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
    }

    /** The activities of the back stack, oldest first. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            activities.add(controller.get());
        }
        return activities;
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Lets the app run for this long (looper time and real time together). */
    public void run(Duration duration) {
        long end = System.nanoTime() + duration.toNanos();
        do {
            pump();
        } while (System.nanoTime() < end);
    }

    /** Lets the app run until the condition holds; false when the timeout passes first. */
    public boolean runUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
        }
    }

    /** As {@link #runUntil} with 60 s, failing with what the screen shows when the condition never holds. */
    public void await(String what, BooleanSupplier condition) {
        if (!runUntil(condition, Duration.ofSeconds(60))) {
            throw new AssertionError("Timed out waiting for " + what + " on " + activity() + "; the screen shows: " + texts());
        }
    }

    /** Runs the main looper for one step, lets real time pass, then does what the app asked of the system. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        // the display draws what changed (views that move while drawn, like a drawer, need it)
        for (View root : windows()) {
            if (root.isDirty()) {
                root.draw(frame);
            }
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // each of these can run the app's code, which can ask for more: go on until it asks nothing
        boolean asked = true;
        while (asked) {
            asked = false;
            Intent intent;
            while ((intent = system.getNextStartedActivity()) != null) {
                // the same request in the list of starts for a result (-1: no result asked)
                Activity caller = activity();
                ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                startActivity(intent, request != null && request.requestCode >= 0);
                asked = true;
            }
            while ((intent = system.getNextStartedService()) != null) {
                startService(intent);
                asked = true;
            }
            while ((intent = system.getNextStoppedService()) != null) {
                stopService(intent.getComponent().getClassName());
                asked = true;
            }
            while (broadcasts < system.getBroadcastIntents().size()) {
                deliver(system.getBroadcastIntents().get(broadcasts++));
                asked = true;
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    stopService(name);
                    asked = true;
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    finish(controller);
                    asked = true;
                }
            }
        }
    }

    /** Starts the activity the intent names; one started for a result knows its caller and hands the result back. */
    private ActivityController<? extends Activity> startActivity(Intent intent, boolean forResult) {
        Class<? extends Activity> type = componentClass(intent, Activity.class);
        if (type == null) {
            return null;
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            cleared.addAll(stack);
            stack.clear();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (forResult && previous != null) {
            shadowOf(controller.get()).setCallingActivity(previous.get().getComponentName());
            requests.put(controller.get(), intent);
        }
        controller.setup();
        stack.add(controller);
        if (previous != null && !cleared.contains(previous)) {
            previous.stop();
            // the system hides the window of an activity that is no longer seen
            previous.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        for (ActivityController<? extends Activity> old : cleared) {
            old.get().finish();
            if (old == previous) {
                old.stop();
            }
            old.destroy();
        }
        return controller;
    }

    private void finish(ActivityController<? extends Activity> controller) {
        boolean top = stack.indexOf(controller) == stack.size() - 1;
        stack.remove(controller);
        if (top) {
            controller.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                Intent request = requests.remove(controller.get());
                if (request != null) {
                    ShadowActivity finished = shadowOf(controller.get());
                    shadowOf(below.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
                }
                below.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                below.restart().resume();
            }
            controller.stop();
        }
        controller.destroy();
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = service(intent);
        if (controller != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The running service the intent names, created first if needed; null for another app's. */
    private ServiceController<? extends Service> service(Intent intent) {
        Class<? extends Service> type = componentClass(intent, Service.class);
        if (type == null) {
            return null;
        }
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type.getName(), controller);
        }
        return controller;
    }

    /**
     * Makes the app's service that the intent names ready for a client that binds it (another
     * app, e.g. Android Auto): created if needed, its binder for this intent is what the client's
     * bindService connects to. Returns that binder.
     */
    public IBinder bind(Intent intent) {
        ServiceController<? extends Service> controller = service(intent);
        IBinder binder = controller.get().onBind(intent);
        system.setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        pump();
        return binder;
    }

    /**
     * Hands a broadcast to the receivers the manifest declares for it (those the app registers
     * itself get it from Robolectric); as since Android 8, only one aimed at the app reaches them.
     */
    private void deliver(Intent intent) {
        if (intent.getComponent() != null || app.getPackageName().equals(intent.getPackage())) {
            receive(intent);
        }
    }

    /** Hands the intent to each receiver the manifest gives for it; returns how many there were. */
    private int receive(Intent intent) {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            try {
                BroadcastReceiver receiver = Class.forName(info.activityInfo.name, true, app.getClassLoader())
                        .asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return receivers.size();
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * The class of the app's component the intent names, or that the manifest resolves it to; null
     * (and the intent kept in {@link #outside()}) when it is for another app, which isn't installed.
     */
    private <T> Class<? extends T> componentClass(Intent intent, Class<T> kind) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else if (intent.getPackage() == null || intent.getPackage().equals(app.getPackageName())) {
            ResolveInfo info = kind == Activity.class ? app.getPackageManager().resolveActivity(intent, 0)
                    : app.getPackageManager().resolveService(intent, 0);
            if (info != null) {
                name = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
            }
        }
        try {
            return Class.forName(name, true, app.getClassLoader()).asSubclass(kind);
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
            return null;
        }
    }

    /** The intents the app sent to other apps (browser, store, dialer...), which nothing here takes. */
    public List<Intent> outside() {
        return outside;
    }

    /**
     * Hands a push message with this data to the app's messaging service (the one the manifest
     * gives com.google.firebase.MESSAGING_EVENT), as Play services does, and lets the app run a step.
     */
    public void push(Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ServiceController<? extends Service> controller = Robolectric.buildService(componentClass(event, Service.class), event).create();
        ((FirebaseMessagingService) controller.get()).onMessageReceived(
                new RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(data).build());
        controller.destroy();
        pump();
    }

    /** Delivers a broadcast to the app's receivers the manifest gives for it, as the system does, and lets the app run a step. */
    public void broadcast(Intent intent) {
        if (receive(intent) == 0) {
            throw new IllegalArgumentException("No receiver of the app takes " + intent);
        }
        pump();
    }

    /** Hands the intent to the resumed activity, as the system does for a SINGLE_TOP start of it. */
    public void newIntent(Intent intent) {
        stack.get(stack.size() - 1).newIntent(intent);
        pump();
    }

    /** The system recreates the resumed activity from its saved state (a change it doesn't handle, or a restore). */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
        pump();
    }

    /** Grants run-time permissions, as the user does in the system's dialog. */
    public void grant(String... permissions) {
        system.grantPermissions(permissions);
    }

    /** Presses the back key: the system sends it to the top window (a dialog, else the activity). */
    public void back() {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump();
    }

    /** Ends every activity and service, as the system does when the process goes. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            controller.pause().stop().destroy();
        }
        stack.clear();
        for (String name : new ArrayList<>(services.keySet())) {
            stopService(name);
        }
    }

    // ---------------------------------------------------------------- the screen

    /** The root views of the windows on screen (activity, dialogs, popups), bottom first. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                shown.add(root);
            }
        }
        return shown;
    }

    /**
     * The views on screen (shown and not scrolled or clipped out of sight), in drawing order: the
     * windows bottom first, and in each window parents before children, earlier siblings before later.
     */
    public List<View> onScreen() {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            collect(root, views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** The topmost view on screen that matches, or null. */
    public View find(Predicate<View> match) {
        List<View> views = onScreen();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (match.test(views.get(i))) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The topmost view on screen with this id, or null. */
    public View find(int id) {
        return find(view -> view.getId() == id);
    }

    /** The topmost view on screen of this class, or null. */
    public <T extends View> T find(Class<T> type) {
        return type.cast(find(type::isInstance));
    }

    /** The topmost text view on screen whose text is this one (ignoring case), or null. */
    public TextView findText(String text) {
        return (TextView) find(view -> view instanceof TextView
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text));
    }

    /** Whether some text on screen contains this text. */
    public boolean shows(String text) {
        for (String shown : texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The non-empty texts on screen, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : onScreen()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
        }
        return texts;
    }

    /**
     * Clicks the view (or its nearest clickable parent, or the list row it is in) and lets the app
     * handle it.
     */
    public void click(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        // a row of a list (e.g. a dialog's choices) is clicked by the list (clickRow);
        // a switch or check box toggles itself, with or without a listener
        boolean row = !target.isClickable() && target.getParent() instanceof AdapterView;
        boolean handled = !row && (target.performClick() || target instanceof Checkable);
        if (!handled && !clickRow(view)) {
            throw new AssertionError("Nothing handles a click on " + view);
        }
        pump();
    }

    /** Long-presses the view (or its nearest long-clickable parent) and lets the app handle it. */
    public void longClick(View view) {
        View target = view;
        while (!target.isLongClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.performLongClick()) {
            throw new AssertionError("Nothing handles a long press on " + view);
        }
        pump();
    }

    /** Taps the middle of the view with a finger (for lists that take touches, not clicks) and lets the app handle it. */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        pump();
    }

    /** Swipes a finger across the view to the right, from a fifth of its width (clear of a drawer's edge), and lets the app handle it. */
    public void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() * 0.2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + step * view.getWidth() * 0.07f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + view.getWidth() * 0.7f, y, 0));
        pump();
    }

    /** A tap on a row of a list (AdapterView) that leaves it to the list: the list clicks the row's item. */
    private static boolean clickRow(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** Clicks the shown text, failing when the screen does not show it. */
    public void clickText(String text) {
        TextView view = findText(text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts());
        }
        click(view);
    }

    /** As {@link #scrollTo(Predicate)} for the view whose text contains this text, or whose content description is it. */
    public View scrollTo(String text) {
        return scrollTo(view -> text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && ((TextView) view).getText().toString().contains(text));
    }

    /**
     * Swipes the topmost list, a third of its height at a time, down to its end and then up, until
     * a view that matches shows, then brings that view to the list's top (as far as the list
     * goes), so what follows it shows too. Returns the view.
     */
    public View scrollTo(Predicate<View> match) {
        int direction = 1;
        for (int i = 0; i < 400 && find(match) == null; i++) {
            int towards = direction;
            View list = find(view -> view.canScrollVertically(towards));
            if (list == null && direction == 1) {
                direction = -1;
            } else if (list == null) {
                break;
            } else {
                list.scrollBy(0, direction * list.getHeight() / 3);
                pump();
            }
        }
        View shown = find(match);
        if (shown == null) {
            throw new AssertionError("Nothing such anywhere on the screen: " + texts());
        }
        View list = shown;
        while (list.getParent() instanceof View && !list.canScrollVertically(1) && !list.canScrollVertically(-1)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] top = new int[2];
        shown.getLocationOnScreen(at);
        list.getLocationOnScreen(top);
        list.scrollBy(0, at[1] - top[1]);
        pump();
        return shown;
    }

    /** The screen as the device shows it: every window drawn at its place, dimming behind dialogs. */
    public Bitmap screenshot() {
        pump();
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Writes {@link #screenshot()} as a PNG and returns the file. */
    public File screenshot(File file) throws IOException {
        Bitmap bitmap = screenshot();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
