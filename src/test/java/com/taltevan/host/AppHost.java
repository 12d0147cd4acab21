package com.taltevan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.activity.StartActivity;
import com.taltevan.core.CoService;
import com.taltevan.misc.config.AppConfig;
import com.taltevan.task.taskMgr.TaskManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import im.taltevan.R;
import stubserver.StubServer;

/**
 * The host's part for Robolectric tests: starts the stand-in server, points the app's setting
 * (AppConfig server type 5, custom login-server URL) at it, builds CoService and serves its binder
 * to bindService, launches StartActivity and follows the activities the app starts, and runs the
 * loopers until a condition holds (network replies arrive on real background threads). With
 * -Dhost.screens=true every screen reached prints its texts and is saved as a PNG in target/screens
 * (the test needs @GraphicsMode(NATIVE)).
 */
public final class AppHost {
    public final StubServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<CoService> service;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final boolean show = Boolean.getBoolean("host.screens");
    private int startCommands = 0;
    private static boolean cleaned = false;

    /** Starts the stand-in server and CoService; the app is not launched yet. */
    public AppHost() throws IOException {
        this(StubServer.start(0, null));
    }

    /**
     * The phone restarts, the server going on or stopped (server.stop()): this host's screens and service end, and a new
     * process starts: a new application on the same files and preferences, its service and screens. Unlike a new
     * process, the app's classes stay loaded: their static fields keep what the old application left in them.
     */
    public AppHost restart() throws IOException {
        stopApp();
        Application fresh = ReflectionHelpers.callConstructor(app.getClass());
        ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach", ReflectionHelpers.ClassParameter.from(android.content.Context.class, app.getBaseContext()));
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mApplication", fresh);
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInitialApplication", fresh);
        RuntimeEnvironment.setApplicationSupplier(() -> fresh);
        RuntimeEnvironment.application = fresh;
        fresh.onCreate();
        return new AppHost(server);
    }

    /** The phone restarts (restart) and the saved login signs in by itself: the guide confirmed, on the main screen. */
    public AppHost relaunch() throws IOException {
        AppHost fresh = restart();
        fresh.launch();
        fresh.await("signed in", () -> com.taltevan.core.MainApp.getInstance().getNetworkStatus().getStatus() == 3);
        fresh.runFor(20);
        fresh.await(com.taltevan.activity.AdvertGuideActivity.class);
        fresh.click(R.id.btn_known);
        fresh.await(MainActivity.class);
        return fresh;
    }

    private AppHost(StubServer server) {
        // Robolectric's MediaPlayer plays only media it was told of: every source is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The phone has its storage mounted (2 GB of 4 free), a media store that lists its pictures, auto-rotation on.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        // FileProvider keeps the roots of the first test's data folders; each test has its own.
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        this.server = server;
        app.getSharedPreferences(AppConfig.PREFS, 0).edit().putInt(AppConfig.KEY_SERVER_TYPE, 5)
                .putString(AppConfig.KEY_CUSTOM_LS_URL, server.getLoginServerUrl()).commit();
        ComponentName name = new ComponentName(app, CoService.class);
        Intent bind = new Intent().setComponent(name);
        service = Robolectric.buildService(CoService.class, bind).create();
        ShadowApplication shadow = shadowOf(app);
        // The user allows every permission the app asks for.
        try {
            shadow.grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        shadow.setComponentNameAndServiceForBindService(name, service.get().onBind(bind));
    }

    /** Launches the manifest's launcher and runs until the app settles on a screen. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        open(intent);
        runFor(200);
        return current();
    }

    /** Launches the app, logs in on the login screen (a 7-digit id or an e-mail) and waits for the main screen. */
    public MainActivity logIn(String account, String password) {
        launch();
        return typeLogIn(account, password);
    }

    /** On the login screen, types the account and password and logs in; waits for the main screen. */
    public MainActivity typeLogIn(String account, String password) {
        await(LoginActivity.class);
        type(R.id.username, account);
        type(R.id.pwd, password);
        click(R.id.login);
        return await(MainActivity.class);
    }

    /** Logs out from the Me tab's settings, keeping the account saved, and waits for the login screen. */
    public void logOut() {
        clickText("Me");
        click(R.id.cvSetting);
        click(R.id.btn_exit_login);
        clickDialog(app.getString(R.string.logout_current_account_without_deleting));
        await(LoginActivity.class);
    }

    /** The activity on top, or null. */
    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the loopers until the top screen is of type cls; returns it. */
    public <T extends Activity> T await(Class<T> cls) {
        await(cls.getSimpleName(), () -> cls.isInstance(current()));
        return cls.cast(current());
    }

    /** Runs the loopers (advancing the clock as real time passes) until cond holds, for at most 20 s. */
    public void await(String what, BooleanSupplier cond) {
        until("timed out waiting for " + what, cond);
    }

    /** As await; after 20 s fails with failure, the top screen and its texts. */
    private void until(String failure, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (show && current() != null) {
                    screenshot("timeout");
                }
                throw new AssertionError(failure + " on " + current() + ": " + texts());
            }
            runFor(20);
        }
    }

    /** Runs the loopers until the top screen shows all these texts. */
    public void awaitTexts(String... wanted) {
        await(String.join(", ", wanted), () -> texts().containsAll(Arrays.asList(wanted)));
    }

    /** Runs the main looper for ms of clock time, then follows the services and screens started. */
    public void runFor(long ms) {
        pass(ms);
        follow();
    }

    /** Runs the main looper for ms of clock time while the service's threads run as long in real time. */
    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The intents the app started for other apps (viewers, the camera, ...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    private void follow() {
        ShadowApplication shadow = shadowOf(app);
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            if (i.getComponent() != null && CoService.class.getName().equals(i.getComponent().getClassName())) {
                service.withIntent(i).startCommand(0, ++startCommands);
            }
        }
        // Robolectric hands out the newest first: the screens open in the order they were started.
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        for (Intent i : started) {
            if (i.getComponent() != null) {
                open(i);
            } else {
                outside.add(i);
                if (show) {
                    System.out.println("== not followed: " + i);
                }
            }
        }
        // Finished screens are destroyed; when the top one is, as on a phone: it pauses, the service's answers come in, the
        // nearest open one beneath comes back (laid out, its first frame, before the user sees it), answers come again,
        // and only then are the finished screens stopped and destroyed.
        ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        boolean back = top != null && top.get().isFinishing();
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        for (int n = screens.size() - 1; n >= 0; n--) {
            if (screens.get(n).get().isFinishing()) {
                gone.add(screens.remove(n));
            }
        }
        back &= !screens.isEmpty();
        if (back) {
            top.pause();
            settle();
            screens.get(screens.size() - 1).restart().resume();
            show(current().getClass().getSimpleName());
            settle();
        }
        for (ActivityController<? extends Activity> c : gone) {
            c.stop().destroy();
        }
        if (back) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Three 50 ms steps of pass: the service's answers to what the screens just did come in. */
    private void settle() {
        for (int n = 0; n < 3; n++) {
            pass(50);
        }
    }

    private void open(Intent intent) {
        // A singleTask screen (or one asked with CLEAR_TOP | SINGLE_TOP) that is open already comes back: those above it close, it gets onNewIntent.
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        for (int n = 0; n < screens.size(); n++) {
            Activity a = screens.get(n).get();
            if (a.getComponentName().equals(intent.getComponent()) && (launchMode(a) == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & reuse) == reuse)) {
                for (int k = n + 1; k < screens.size(); k++) {
                    screens.get(k).get().finish();
                }
                screens.get(n).newIntent(intent);
                return;
            }
        }
        Activity top = current();
        if (top != null) {
            screens.get(screens.size() - 1).pause();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (top != null && !top.isFinishing()) {
            screens.get(screens.indexOf(c) - 1).stop();
        }
        if (!c.get().isFinishing()) {
            show(cls.getSimpleName());
        }
    }

    private int launchMode(Activity a) {
        try {
            return app.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** With -Dhost.screens=true: prints the top screen's texts and saves its screenshot as name. */
    public void show(String name) {
        if (show) {
            System.out.println("== " + name + ": " + texts());
            screenshot(name);
        }
    }

    /** The texts (or hints of empty fields) shown on the top screen, in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Shown and on the screen (not on another page of a pager). */
    private static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** Visible, or, inside a scroll view, laid out where the user can scroll to it. */
    private static boolean reachable(View v, boolean scrolls) {
        return scrolls ? v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 : visible(v);
    }

    private static boolean scrolls(View v) {
        return v instanceof android.widget.ScrollView;
    }

    private static void collect(View v, List<String> out) {
        collect(v, out, false);
    }

    private static void collect(View v, List<String> out, boolean scrolls) {
        if (!reachable(v, scrolls)) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, scrolls || scrolls(v));
            }
        }
    }

    /** Draws the top screen into target/screens/NN-name.png and returns the file. */
    public File screenshot(String name) {
        View decor = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        if (!cleaned) {
            cleaned = true;
            File[] old = dir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", dir.list().length + 1, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Types text into the field id of the top screen as a user does (see typeInto). */
    public void type(int id, String text) {
        typeInto(view(id), text, true);
    }

    /** Types text into the field v (one inside a composite view, say) as a user does. */
    public void type(View v, String text) {
        typeInto(v, text, true);
    }

    /** Types text after what the field id holds. */
    public void typeMore(int id, String text) {
        typeInto(view(id), text, false);
    }

    /** Taps the shown, enabled field, selects what it holds (over) or goes to its end and types text key by key, the cursor after each. */
    private void typeInto(View v, String text, boolean over) {
        scrollTo(v);
        if (!(v instanceof android.widget.EditText) || !visible(v) || !v.isEnabled()) {
            throw new AssertionError("can't type into " + v + " on " + current() + ": " + texts());
        }
        v.requestFocus();
        android.view.inputmethod.InputConnection input = v.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        input.setSelection(over ? 0 : ((TextView) v).length(), ((TextView) v).length());
        if (text.isEmpty()) {
            input.commitText("", 1);
        }
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            input.commitText(text.substring(i, text.offsetByCodePoints(i, 1)), 1);
        }
    }

    /** A shown view that lies outside its scrolling parent's sight is scrolled into it, as a user does before a tap. */
    private static void scrollTo(View v) {
        if (v.isShown() && !visible(v)) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
    }

    /** Taps v, which must be shown and enabled as a user's tap needs, then runs the main looper. */
    public void tap(View v) {
        scrollTo(v);
        if (!visible(v) || !v.isEnabled()) {
            throw new AssertionError("can't tap " + v + (v.isEnabled() ? " (not shown)" : " (disabled)") + " on " + current() + ": " + texts());
        }
        v.performClick();
        runFor(20);
    }

    /** Clicks the view id of the top screen, then runs the main looper. */
    public void click(int id) {
        tap(view(id));
    }

    /** Clicks the shown view with this text (or its nearest clickable parent), once it shows (as awaitTexts waits), then runs the main looper. */
    public void clickText(String text) {
        View[] found = new View[1];
        until("no text " + text, () -> (found[0] = find(current().getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    private static View find(View v, String text) {
        return shown(v, w -> w instanceof TextView && text.equals(((TextView) w).getText().toString()));
    }

    /** The first shown view with this id on the top screen (say in one row of a list), or null. */
    public View shownView(int id) {
        return shown(current().getWindow().getDecorView(), w -> w.getId() == id);
    }

    /** The first shown view under v, in view order, that matches. */
    private static View shown(View v, Predicate<View> match) {
        return shown(v, match, false);
    }

    private static View shown(View v, Predicate<View> match, boolean scrolls) {
        if (!reachable(v, scrolls)) {
            return null;
        } else if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), match, scrolls || scrolls(v));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public View view(int id) {
        View v = current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceName(id) + " on " + current());
        }
        return v;
    }

    /** Taps the list row (of any AdapterView) that shows this text, once it shows (as awaitTexts waits), then runs the main looper. */
    public void clickRow(String text) {
        View[] v = new View[1];
        until("no row " + text, () -> {
            v[0] = find(current().getWindow().getDecorView(), text);
            while (v[0] != null && !(v[0].getParent() instanceof android.widget.AdapterView)) {
                v[0] = v[0].getParent() instanceof View ? (View) v[0].getParent() : null;
            }
            return v[0] != null;
        });
        clickRow(v[0]);
    }

    /** Taps the row v of an AdapterView (a list, a grid), which must be shown and enabled, then runs the main looper. */
    public void clickRow(View v) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = row(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        runFor(20);
    }

    /** The position of the row v, shown in its enabled list and enabled there as a user's tap or press needs. */
    private int row(View v) {
        scrollTo(v);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        if (!visible(v) || !list.isEnabled() || position < 0 || list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
            throw new AssertionError("can't tap the row " + v + (visible(v) ? " (disabled)" : " (not shown)") + " on " + current() + ": " + texts());
        }
        return position;
    }

    /** Presses and releases the back key on the top screen, then runs the main looper. */
    public void back() {
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        runFor(20);
    }

    /**
     * Taps the toolbar item id (android.R.id.home, R.id.item_first, ...) of the top screen as a user does, once it shows:
     * home is the toolbar's up button, another item its button on the toolbar or, in the overflow, the row of the menu
     * its button opens.
     */
    public void menu(int id) {
        await("toolbar item " + app.getResources().getResourceName(id), () -> toolbarButton(id) != null);
        View button = toolbarButton(id);
        tap(button);
        if (id != android.R.id.home && itemId(button) != id) {
            android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
            View row = p == null || !p.isShowing() ? null : shown(p.getContentView(), w -> itemId(w) == id);
            if (row == null) {
                throw new AssertionError("no overflow item " + app.getResources().getResourceName(id) + " on " + current());
            }
            clickRow(row);
        }
    }

    /** The view a user taps for the toolbar item id: the up button (home), the item's button, or the overflow button that holds it; null while none shows. */
    private View toolbarButton(int id) {
        View found = shown(current().getWindow().getDecorView(), w -> w instanceof android.support.v7.widget.Toolbar);
        if (found == null) {
            return null;
        }
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) found;
        if (id == android.R.id.home) {
            return shown(bar, w -> w instanceof android.widget.ImageButton && w.getParent() == bar
                    && w.getContentDescription() != null && w.getContentDescription().equals(bar.getNavigationContentDescription()));
        }
        View button = shown(bar, w -> itemId(w) == id);
        android.view.MenuItem item = bar.getMenu().findItem(id);
        return button != null || item == null || !item.isVisible() ? button
                : shown(bar, w -> w.getParent() instanceof android.support.v7.widget.ActionMenuView && itemId(w) == 0);
    }

    /** The id of the menu item that v (a toolbar button, a row of a menu) shows, or 0. */
    private static int itemId(View v) {
        return v instanceof android.support.v7.view.menu.MenuView.ItemView && ((android.support.v7.view.menu.MenuView.ItemView) v).getItemData() != null
                ? ((android.support.v7.view.menu.MenuView.ItemView) v).getItemData().getItemId() : 0;
    }

    /** The texts of the dialog showing last, or an empty list when none shows. */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Clicks the text (or its nearest clickable parent, or its list row) in the dialog showing last. */
    public void clickDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no dialog text " + text + ": " + dialogTexts());
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView) {
            clickRow(v);
        } else {
            tap(v);
        }
    }

    /** Holds a finger on the middle of the view id of the top screen for a second (a long press by touch). */
    public void longPress(int id) {
        longPress(view(id));
    }

    /**
     * Holds a finger for a second on the middle of v, which must be shown and enabled (a long press by touch): the touch
     * goes to v's window, whose views (v, a parent, the list v is in) take it as they do a finger's.
     */
    public void longPress(View v) {
        scrollTo(v);
        if (!visible(v) || !v.isEnabled()) {
            throw new AssertionError("can't press " + v + (v.isEnabled() ? " (not shown)" : " (disabled)") + " on " + current() + ": " + texts());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        runFor(1000);
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        runFor(20);
    }

    /** The app asked another app for a result with request (say the camera): that app answers with result and data. */
    public void answer(Intent request, int result, Intent data) {
        shadowOf(current()).receiveResult(request, result, data);
        runFor(20);
    }

    /** Clicks the view id inside the list row (of an AdapterView or RecyclerView) that shows this text. */
    public void clickInRow(String text, int id) {
        View v = find(current().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)
                && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null || v.findViewById(id) == null) {
            throw new AssertionError("no row " + text + " with " + app.getResources().getResourceName(id) + ": " + texts());
        }
        tap(v.findViewById(id));
    }

    /** From the album list, opens this album and ticks its count photos (all it holds); returns its grid. */
    public GridView tickPhotos(String album, int count) {
        await(PhotoAlbumActivity.class);
        clickInRow(album, R.id.cover);
        await(PhotoSelectActivity.class);
        GridView grid = ((PullToRefreshGridView) view(R.id.photo_select_pull)).getRefreshableView();
        await(count + " photos", () -> grid.getChildCount() == count);
        for (int i = 0; i < count; i++) {
            tap(grid.getChildAt(i).findViewById(R.id.check_box_rl));
        }
        return grid;
    }

    /** Saves a small PNG of one colour in the phone's album folder and lists it in the media store, as a camera app does; returns its path. */
    public String addPhoto(String album, String name, int color) throws IOException {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long now = System.currentTimeMillis() / 1000;
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.MediaStore.Images.Media.DATA, file.getPath());
        row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(android.provider.MediaStore.Images.Media.SIZE, file.length());
        row.put(android.provider.MediaStore.Images.Media.BUCKET_ID, String.valueOf(album.hashCode()));
        row.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        row.put(android.provider.MediaStore.Images.Media.DATE_ADDED, now);
        row.put(android.provider.MediaStore.Images.Media.DATE_MODIFIED, now);
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * The phone's media store as the app uses it (Robolectric's own refuses rows that name their file):
     * one table a kind (external/images/media, .../thumbnails, external/video/media), rows keep the
     * file path (_data) they are given, and a row's file opens through it.
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            return true;
        }

        private String table(android.net.Uri uri) {
            List<String> p = uri.getPathSegments();
            String name = p.get(1) + "_" + p.get(2);
            db.execSQL("create table if not exists " + name + " (_id integer primary key autoincrement, _data text, _display_name text,"
                    + " title text, mime_type text, _size integer, bucket_id text, bucket_display_name text, picasa_id text,"
                    + " date_added integer, date_modified integer, image_id integer, album text, duration integer, orientation integer)");
            return name;
        }

        private static String where(android.net.Uri uri, String selection) {
            String id = uri.getPathSegments().size() > 3 ? "_id = " + Long.parseLong(uri.getLastPathSegment()) : null;
            return id == null ? selection : selection == null ? id : "(" + selection + ") and " + id;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            try (android.database.Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new java.io.FileNotFoundException(uri.toString());
                }
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }
    }

    /** Long-presses the shown view with this text by touch (see longPress), then runs the main looper. */
    public void longClickText(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text " + text + " on " + current() + ": " + texts());
        }
        longPress(v);
    }

    /** Long-presses, on this text, the list row (of any AdapterView) that shows it, then runs the main looper. */
    public void longClickRow(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        View row = v;
        while (row != null && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("no row " + text + " on " + current() + ": " + texts());
        }
        longPress(v);
    }

    /** Clicks the text (or its nearest clickable parent) in the popup window showing last. */
    public void clickPopup(String text) {
        android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
        View v = p == null || !p.isShowing() ? null : find(p.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no popup text " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView) {
            clickRow(v);
        } else {
            tap(v);
        }
    }

    /** Types text into the (first) input field of the dialog showing last. */
    public void typeDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<View> inputs = d == null ? new ArrayList<>() : d.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD);
        inputs.removeIf(v -> !(v instanceof android.widget.EditText));
        if (inputs.isEmpty()) {
            throw new AssertionError("no dialog input: " + dialogTexts());
        }
        typeInto(inputs.get(0), text, true);
    }

    /**
     * The user speaks into the microphone: a call screen, as it opens, checks the microphone by
     * recording half a second into this file, which Robolectric's recorder leaves empty.
     */
    public void speak() throws IOException {
        try (OutputStream out = new FileOutputStream(com.taltevan.core.MainApp.getInstance().getFileUtils().getDirectory("U_AUD") + "temp.amr")) {
            out.write(new byte[64]);
        }
    }

    /** The user leaves the app (the top screen stops) and comes back to it. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        top.pause().stop();
        runFor(20);
        top.restart().resume();
        runFor(20);
    }

    /** The shown text view on the top screen that shows this text. */
    public TextView textView(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text " + text + " on " + current() + ": " + texts());
        }
        return (TextView) v;
    }

    /** Taps the shown text view v with a finger's down and up (through its window) on the middle of span, a link in its text, then runs the main looper. */
    public void clickSpan(TextView v, Object span) {
        scrollTo(v);
        if (!visible(v) || !v.isEnabled()) {
            throw new AssertionError("can't tap " + v + " on " + current() + ": " + texts());
        }
        android.text.Spanned text = (android.text.Spanned) v.getText();
        android.text.Layout layout = v.getLayout();
        int start = text.getSpanStart(span);
        int line = layout.getLineForOffset(start);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getTotalPaddingLeft() - v.getScrollX() + (layout.getPrimaryHorizontal(start)
                + (layout.getLineForOffset(text.getSpanEnd(span)) == line ? layout.getPrimaryHorizontal(text.getSpanEnd(span)) : layout.getLineRight(line))) / 2;
        float y = at[1] + v.getTotalPaddingTop() - v.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        runFor(20);
    }

    /** The text of the last toast shown, or null. */
    public String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Closes the screens and the service, stops the server. */
    public void stop() {
        stopApp();
        server.stop();
    }

    private void stopApp() {
        // The ring player is static: it would outlive this app and flood the next one's looper.
        CoService.getInstance().getAudioManager().stopRing();
        for (int n = screens.size() - 1; n >= 0; n--) {
            if (n == screens.size() - 1) {
                screens.get(n).pause().stop();
            }
            screens.get(n).destroy();
        }
        // The task queues' idle workers outlive the service (the process would end here) and, polling
        // every few milliseconds, would slow every later test.
        stopTasks(service.get());
        stopTasks(app);
        service.destroy();
    }

    private static void stopTasks(Object owner) {
        try {
            for (java.lang.reflect.Field f : owner.getClass().getDeclaredFields()) {
                if (TaskManager.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(owner) != null) {
                        ((TaskManager) f.get(owner)).stop();
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
