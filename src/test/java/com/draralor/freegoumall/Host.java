package com.draralor.freegoumall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draralor.freegoumall.db.DBManager;
import com.alipay.sdk.app.PayTask;
import com.draralor.freegoumall.db.FGDBHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.Orders;

/**
 * The host's part for tests and the start, as a phone would give it: the backend replacement,
 * mounted storage, a media provider, the camera, the main looper and the activities the app starts.
 */
public final class Host {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "demo1234";

    /** The colour of the pictures the camera takes. */
    public static final int PHOTO = Color.rgb(40, 160, 90);

    private static String srvAddr;
    private static long lastTap;
    private static PayTask.Cashier unpaid;

    /** Starts a fresh backend replacement, points Config.getSrvAddr() at it, forgets the last app's database. */
    public static String start() throws Exception {
        debounce();
        srvAddr = BackendServer.start();
        System.setProperty("freegoumall.srvAddr", srvAddr);
        // Each test gets a new application: the database singletons must not keep the last one's.
        for (Class<?> c : new Class<?>[]{FGDBHelper.class, DBManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        if (unpaid == null) {
            unpaid = PayTask.cashier;
        }
        PayTask.cashier = unpaid;
        // A phone that a finger drives is in touch mode: a list keeps its scroll and shows no selection.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        return srvAddr;
    }

    /** Runs the main looper (time included) until the condition holds; false after 30 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The intent of the activity the app started last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Launches the activity the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity the app started last. */
    public static <T extends Activity> T launchStarted() throws Exception {
        return launch(started());
    }

    /** Hands the finished activity's result back to the activity that started it for a result. */
    public static void returnResult(Activity caller, Intent request, Activity finished) throws Exception {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }

    /** The Home that openHome opened last, to leave it as the user does. */
    public static ActivityController<HomeActivity> home;

    /** Launches the manifest's launcher activity and follows Splash to Home. */
    public static HomeActivity openHome() throws Exception {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        home = Robolectric.buildActivity(HomeActivity.class, started()).setup();
        return home.get();
    }

    /** Signs the demo user in through the app's sign-in screen. */
    public static void signIn() throws Exception {
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.et_signin_phone_number)).setText(PHONE);
        ((TextView) signIn.findViewById(R.id.et_signin_password)).setText(PASSWORD);
        tap(signIn.findViewById(R.id.bt_signin_login));
        if (!waitFor(signIn::isFinishing)) {
            throw new AssertionError("the sign-in screen did not finish: " + texts(signIn.getWindow().getDecorView()));
        }
        nextStarted();
    }

    /** Waits out the app's 500 ms tap debounce (a wall-clock static, shared by all tests) after the last tap. */
    private static void debounce() throws Exception {
        long wait = lastTap + 520 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    /** A tap as a person makes it: after the app's 500 ms debounce of the last one. */
    public static void tap(View v) throws Exception {
        debounce();
        v.performClick();
        lastTap = System.currentTimeMillis();
        waitFor(() -> true);
    }

    /** Taps the shown view under root whose text is exactly this. */
    public static void tapText(View root, String text) throws Exception {
        tap(shown(root, text));
    }

    /** The shown view under root whose text is exactly this; fails with the texts shown when there is none. */
    private static View shown(View root, String text) {
        View v = find(root, f -> f instanceof TextView && text.contentEquals(((TextView) f).getText()));
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        }
        return v;
    }

    /** The first view under root (itself included, hidden branches left out) that matches, or null. */
    public static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The text of the last toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The camera: answers the capture request of the app's camera screen (the activity the app
     * started last) by writing a picture at the requested output, then hands the result back.
     */
    public static void takePhoto(Activity caller) throws Exception {
        Intent cameraScreen = started();
        Activity camera = launch(cameraScreen);
        Intent capture = started();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(MediaProviderStandIn.file(out), PHOTO);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(caller, cameraScreen, camera);
    }

    /** A small picture file, as the camera or the gallery would leave it. */
    public static File writePicture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream fo = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        return file;
    }

    /**
     * A test's Alipay cashier that takes the money: the gateway's notice reaches the backend
     * replacement and the app is told "paid" (9000). Host.start() puts back the unpaid one.
     */
    public static void payingCashier() {
        PayTask.cashier = orderInfo -> {
            Matcher m = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(orderInfo);
            if (m.find()) {
                Orders.paymentNotice(m.group(1));
            }
            return "resultStatus={9000};memo={};result={}";
        };
    }

    /** Calls the backend replacement as the app does (GET /api/member?k=v&...) and returns its JSON. */
    public static JsonObject api(String member, String... params) throws Exception {
        StringBuilder q = new StringBuilder(srvAddr).append("/api/").append(member).append('?');
        for (int i = 0; i + 1 < params.length; i += 2) {
            q.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(q.toString()).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The texts a person sees under the view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Takes the phone's network away (true) or gives it back (false), as NetUtil.isConnected reads it. */
    public static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A tap on the item at this position of a list or grid, after the app's debounce like tap(). */
    public static void tapItem(AdapterView<?> list, int position) throws Exception {
        debounce();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        lastTap = System.currentTimeMillis();
        waitFor(() -> true);
    }

    /** A finger's tap at the centre of the view (list rows, tags, text links), after the debounce. */
    public static void touch(View v) throws Exception {
        debounce();
        // Scrolled into view first, as a person would, and still (pager swipes and scrolls ended).
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] xy = new int[2], last = {-1, -1};
        waitFor(() -> {
            // What drawing a frame does: scrollers (a pager's swipe) move on.
            for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
                ((View) p).computeScroll();
            }
            v.getLocationOnScreen(xy);
            boolean still = xy[0] == last[0] && xy[1] == last[1];
            last[0] = xy[0];
            last[1] = xy[1];
            return still;
        });
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        lastTap = System.currentTimeMillis();
        // A list shows the row pressed before it clicks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> true);
    }

    /** A finger's tap on the shown view under root whose text is exactly this. */
    public static void touchText(View root, String text) throws Exception {
        touch(shown(root, text));
    }

    /** Taps the shown item of the list or grid that shows this text, as a person taps a list item. */
    public static void tapItem(AdapterView<?> list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                tapItem(list, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in:\n" + texts(list));
    }

    /** Waits for the app to start this screen and launches it. */
    public static <T extends Activity> T launched(Class<T> screen) throws Exception {
        Intent next = started();
        Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts as texts(view) gives them, one per line. */
    public static String lines(String... texts) {
        return String.join("\n", texts) + "\n";
    }
}
