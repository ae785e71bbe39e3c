package com.mellevan.withsea;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mellevan.withsea.broadcastreceiver.AppBackgroundChecker;
import com.mellevan.withsea.broadcastreceiver.WSAlarmReceiver;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.guide.GuideActivity;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.connection.WSSConnectingManager;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does around the app under Robolectric: grants the permissions a user grants,
 * creates the services the app starts or binds, starts each activity the app asks for (pausing and
 * stopping the one below, resuming it when the top one finishes, destroying finished ones and
 * handing back their results), and runs the main looper while the app's threads talk to the
 * stand-in server.
 */
public class AppHost {

    public static final String[] ESSENTIAL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS};

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<Shown> shown = new ArrayList<>();
    private WSService service;
    private long clock = System.currentTimeMillis();

    /** The stand-in server on 127.0.0.1 at the ports of the app's config_* strings. */
    public static StandInServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(port(app, R.string.config_serverPort),
                port(app, R.string.config_MESSAGEWEBSERVICEPORT), port(app, R.string.config_FILEWEBSERVICEPORT),
                port(app, R.string.config_serverFilePort));
        server.start();
        return server;
    }

    private static int port(Application app, int id) {
        return Integer.parseInt(app.getString(id));
    }

    /** The main socket's service, as the system would create it for the app's first bind. */
    public AppHost() {
        newProcess();
        ShadowChoreographer.setPaused(true); // frames come as the clock reaches them, so an animation does not move it
        shadowApp.grantPermissions(ESSENTIAL_PERMISSIONS);
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        try { // the manifest's providers, created as Android does at a process start
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service = Robolectric.buildService(WSService.class).create().get();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, WSService.class),
                service.onBind(new Intent(app, WSService.class)));
    }

    /**
     * Each test is a new process on Android; Robolectric keeps the app's statics from the test
     * before, so its singletons are dropped here (the old link and its retries stopped first).
     */
    private void newProcess() {
        ShadowLooper.idleMainLooper(); // the old process's posted work runs out; the screens and services it asked for never start
        while (shadowApp.getNextStartedActivity() != null) ;
        while (shadowApp.getNextStartedService() != null) ;
        LocalBroadcastManager old = LocalBroadcastManager.getInstance(app);
        Map<?, ?> receivers = ReflectionHelpers.getField(old, "mReceivers");
        synchronized (receivers) { // what the old process's timers sent and it never delivered dies with it
            ReflectionHelpers.<List<?>>getField(old, "mPendingBroadcasts").clear();
        }
        WSServerConnector link = ReflectionHelpers.getStaticField(WSServerConnector.class, "instance");
        if (link != null) { // the task that ends its sparing of a connect went with the old test's looper, which Robolectric empties at a test's end
            ReflectionHelpers.setField(link, "sparedRound", -1);
        }
        old.sendBroadcastSync(new Intent("com.mellevan.FORCE_DISCONNECT_INTENT"));
        synchronized (receivers) { // so do its screens' receivers
            receivers.clear();
            ReflectionHelpers.<Map<?, ?>>getField(old, "mActions").clear();
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        LocalBroadcastManager.getInstance(app); // this process's, before an old thread makes one
        ReflectionHelpers.setStaticField(WSServerConnector.class, "instance", null);
        ReflectionHelpers.setStaticField(WSSConnectingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WSDBHelperProxy.class, "helper", null);
        WSAlert.alertDialog = null;
        WSAlert.threadId = 0;
        WSAlarmReceiver.isRegisted = false;
        ReflectionHelpers.setStaticField(AppBackgroundChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>()); // its roots are this process's folders
        WithTalkRoomActivity.currentRoom = null;
        WithPOPRoomActivity.currentRoom = null;
    }

    /** The phone's contacts, empty. */
    public static class NoContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) { return new MatrixCursor(cols == null ? new String[0] : cols); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's contacts: one, Park, with a mobile number. */
    public static class OneContact extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            MatrixCursor.RowBuilder row = c.newRow();
            row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, "010-5550-1234").add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Park")
                    .add(ContactsContract.CommonDataKinds.Phone.TYPE, "2");
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the activity that the manifest declares as the launcher. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    /**
     * Starts the activity as the system does: the task's flags (CLEAR_TASK, CLEAR_TOP, SINGLE_TOP)
     * finish what they clear, the screen below is paused and stopped (finished when NO_HISTORY),
     * and the one that asked is remembered for its result.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        Shown top = top();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) for (Shown s : shown) s.c.get().finish();
        else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int i = shown.size() - 1;
            while (i >= 0 && (shown.get(i).c.get().isFinishing() || shown.get(i).c.get().getClass() != cls)) i--;
            for (int j = i + 1; i >= 0 && j < shown.size(); j++) shown.get(j).c.get().finish();
            if (i >= 0 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) shown.get(i).c.get().finish();
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        Shown now = top();
        if (now != null && singleTop && now.c.get().getClass() == cls) {
            if (!now.resumed) now.c.restart().resume();
            now.resumed = true;
            now.c.newIntent(intent);
            settle();
            return now.c.get();
        }
        for (Shown s : shown) { // the resumed one pauses first, also when it has finished itself
            if (s.resumed) {
                s.c.pause();
                s.resumed = false;
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Shown started = new Shown(c, intent, top == null ? null : top.c.get());
        shown.add(started);
        c.setup();
        started.resumed = true;
        for (Shown s : shown) {
            if (s == started || s.stopped) continue;
            if ((s.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) s.c.get().finish();
            s.c.stop();
            s.stopped = true;
        }
        settle();
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS); // its first frame
        return c.get();
    }

    /** An activity the host has created, with the intent that started it and the one that asked. */
    private static class Shown {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final Activity caller;
        boolean resumed, stopped;

        Shown(ActivityController<? extends Activity> c, Intent intent, Activity caller) {
            this.c = c;
            this.intent = intent;
            this.caller = caller;
        }
    }

    /** The top activity the host has created that has not finished. */
    private Shown top() {
        for (int i = shown.size() - 1; i >= 0; i--)
            if (!shown.get(i).c.get().isFinishing()) return shown.get(i);
        return null;
    }

    /**
     * Finished activities are paused, stopped and destroyed; one that was asked for a result hands
     * it to the activity that asked; the activity now on top is started and resumed again.
     */
    private void settle() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            Shown s = shown.get(i);
            Activity a = s.c.get();
            if (!a.isFinishing()) continue;
            if (s.resumed) s.c.pause();
            if (s.caller != null && !s.caller.isFinishing() && requestCode(s.intent) >= 0)
                shadowOf(s.caller).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            Shown top = top();
            if (s.resumed && top != null && !top.resumed) {
                if (top.stopped) top.c.restart();
                top.c.resume();
                top.resumed = true;
                top.stopped = false;
            }
            if (!s.stopped) s.c.stop();
            s.c.destroy();
            shown.remove(i);
            i = shown.size();
        }
    }

    /**
     * Logs in on the login screen (launching the app unless it is there) as a user would; the
     * account must exist on the server; returns the screen on top once the socket is authenticated (MainActivity).
     */
    public Activity login(String id, String password) throws Exception {
        if (!(current() instanceof LoginActivity)) launch();
        Activity login = runUntil(LoginActivity.class, 5000);
        ((WSEditText) login.findViewById(R.id.login_id)).setText(id);
        ((WSEditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return untilMain(15000, true);
    }

    /**
     * Runs the app until the main screen is on top (with its socket authenticated when authed), or
     * ms pass; the call-center guide that the main screen opens over itself on its schedule is
     * closed as a user would.
     */
    public Activity untilMain(long ms, boolean authed) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !(current() instanceof MainActivity
                && (!authed || "Y".equals(WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed))))) {
            if (current() instanceof GuideActivity) current().findViewById(R.id.closeBtn).performClick();
            run(100);
        }
        return current();
    }

    /** Runs the app for about ms milliseconds, following what it starts; its clock moves with the time that passed, as a device's does. */
    public Activity run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            Intent next;
            while ((next = shadowApp.getNextStartedService()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(WSService.class.getName()))
                    service.onStartCommand(next, 0, 1);
            }
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                if (next.getComponent() != null) start(next);
            }
            settle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Runs the app until the condition holds, or ms pass. */
    public void waitFor(Callable<Boolean> c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !c.call()) run(100);
    }

    /** Clicks the view on the screen and runs the app until a screen of that class is on top. */
    public Activity open(Activity from, int id, Class<? extends Activity> cls) throws Exception {
        from.findViewById(id).performClick();
        Activity a = runUntil(cls, 5000);
        assertTrue(String.valueOf(a), cls.isInstance(a));
        return a;
    }

    /** Runs the app until an activity of the given class is on top, or ms pass. */
    public Activity runUntil(Class<? extends Activity> cls, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !cls.isInstance(current())) run(100);
        return current();
    }

    /** The request code the app started the intent with; -1 when not for a result, or not started by the app. */
    private static int requestCode(Intent intent) {
        try {
            Object asked = ReflectionHelpers.callInstanceMethod(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.<Integer>getField(asked, "requestCode");
        } catch (NullPointerException startedByATest) {
            return -1;
        }
    }

    /** The user goes to the home screen and opens the app again ms later: the top screen is stopped, then restarted. */
    public Activity homeAndBack(long ms) throws Exception {
        Shown top = top();
        top.c.pause().stop();
        top.resumed = false;
        top.stopped = true;
        Thread.sleep(ms);
        top.c.restart().resume();
        top.resumed = true;
        top.stopped = false;
        return run(100);
    }

    /** The top activity that has not finished. */
    public Activity current() {
        Shown top = top();
        return top == null ? null : top.c.get();
    }

    public static void screenshot(Activity a, String file) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
