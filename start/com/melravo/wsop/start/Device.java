package com.melravo.wsop.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.PlayStoreBilling;
import com.melravo.wsop.GameAppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Android device under Robolectric: it launches the game as the launcher would, lets the main
 * looper and the app's own threads finish, opens the activities the app starts (an activity
 * started for a result gets the answer of the screen it started), fires alarms when their time
 * comes, delivers broadcasts to the receivers the manifest declares and those registered, asks
 * the user for runtime permissions, reports this machine's storage, and prints the toasts and
 * notifications it shows, the sounds it plays and the errors the app logs.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Set<Thread> systemThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<Notification> shownNotifications = new HashSet<>();
    private ActivityController<GameAppActivity> game;
    private ShadowActivity.IntentSenderRequest answeredRequest;
    private final Set<String> deniedForGood = new HashSet<>();
    private Intent permissionRequest;
    private int shownToasts;
    private int shownLogs;
    private boolean inBackground;

    /** The device with the Play Store that answers unpaid. */
    public Device() {
        this(null);
    }

    /** The device with the given Play Store billing service (null: the unpaid one). */
    public Device(PlayStoreBilling store) {
        PlayStoreBilling.install(app, store != null ? store : new PlayStoreBilling(app));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d2c8e41a07f93b6");
        // Each AsyncTask runs on a thread of its own, which settle() waits for like any other.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task, "AsyncTask").start());
        // The player plays any media: a minute long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every path is on this machine's disk.
        File disk = new File("/");
        ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /** Launches the game from the launcher, or through a deep link when link is given. */
    public GameAppActivity launch(String link) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(intent.getComponent());
        }
        return launch(intent);
    }

    /** Launches the game with the given intent. */
    public GameAppActivity launch(Intent intent) {
        game = Robolectric.buildActivity(GameAppActivity.class, intent).setup();
        settle();
        return game.get();
    }

    /** The running game, or null when it is not running. */
    public GameAppActivity game() {
        return game == null ? null : game.get();
    }

    /** The open screen of the given activity class, or null. */
    public <T extends Activity> T screen(Class<T> type) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (type.isInstance(screen.get())) {
                return type.cast(screen.get());
            }
        }
        return null;
    }

    /** The game goes to the background: pause and stop. */
    public void background() {
        game.pause().stop();
        inBackground = true;
        settle();
    }

    /** The game closes: pause, stop (unless it is in the background) and destroy. */
    public void close() {
        if (!inBackground) {
            game.pause().stop();
        }
        game.destroy();
        game = null;
        inBackground = false;
        settle();
    }

    /** Time passes: the app's threads run on, and the alarms that come due fire. */
    public void waitSeconds(double seconds) throws InterruptedException {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            Thread.sleep(Math.min(100, Math.max(1, until - System.currentTimeMillis())));
            settle();
        }
    }

    /**
     * The user answers the permission screen: "allow" grants the permissions, "deny" leaves them
     * denied and lets the app ask again, "never" denies them for good. The game gets the screen's
     * result as the system sends it.
     */
    public void answer(String answer) {
        Intent request = permissionRequest;
        if (request == null) {
            throw new IllegalArgumentException("the device shows no permission screen");
        }
        if (!Arrays.asList("allow", "deny", "never").contains(answer)) {
            throw new IllegalArgumentException("no answer " + answer);
        }
        permissionRequest = null;
        boolean allow = answer.equals("allow");
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(names[i]);
            } else if (answer.equals("never")) {
                deniedForGood.add(names[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], answer.equals("deny"));
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    /** Fires, in order, every alarm set for a time up to the given one. */
    public void fireAlarmsUntil(long time) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.triggerAtTime <= time) {
            PendingIntent operation = alarm.operation;
            alarmManager.cancel(operation);
            Intent intent = shadowOf(operation).getSavedIntent();
            if (shadowOf(operation).isBroadcastIntent()) {
                broadcast(intent);
            } else if (shadowOf(operation).isActivityIntent()) {
                open(intent, null, 0);
            }
            settle();
        }
    }

    /** The active network changes to "wifi", "mobile" or "none", and the system says so. */
    public void network(String type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (type.equals("wifi") || type.equals("mobile")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                    0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(connectivity).setActiveNetworkInfo(info);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Delivers a broadcast as the system does: an explicit one to its receiver, any other one to
     * the receivers that the manifest declares for it and those registered at run time.
     */
    public void broadcast(Intent intent) {
        if (intent.getComponent() != null) {
            receive(intent.getComponent().getClassName(), intent);
        } else {
            app.sendBroadcast(intent);
        }
        settle();
    }

    private void receive(String receiverClass, Intent intent) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverClass).getDeclaredConstructor().newInstance();
            receiver.onReceive(app, new Intent(intent));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no receiver " + receiverClass, e);
        }
    }

    /**
     * Runs the main looper and waits for the app's threads until nothing is left to do, answering
     * what the app asked of the system on the way.
     */
    public void settle() {
        boolean busy = true;
        for (int round = 0; busy && round < 1000; round++) {
            // A frame passes, so that views are laid out as on the device's display.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            busy = waitForThreads() | answerIntentSender() | openStartedActivities() | closeFinishedScreens();
        }
        fireAlarmsUntil(System.currentTimeMillis());
        showToastsAndNotifications();
        showLoggedErrors();
    }

    private boolean waitForThreads() {
        boolean waited = false;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Thread.State state = thread.getState();
                if (!systemThreads.contains(thread) && thread != Thread.currentThread()
                        && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                    running = true;
                }
            }
            if (!running) {
                return waited;
            }
            waited = true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return waited;
    }

    /** The screen an intent sender started for a result answers, and the game gets the answer. */
    private boolean answerIntentSender() {
        if (game == null) {
            return false;
        }
        ShadowActivity.IntentSenderRequest request = shadowOf(game.get()).getLastIntentSenderRequest();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        request.send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        if (screen != null) {
            open(screen, game.get(), request.requestCode);
        }
        return true;
    }

    private boolean openStartedActivities() {
        boolean opened = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent, null, 0);
            opened = true;
        }
        return opened;
    }

    private void open(Intent intent, Activity resultTo, int requestCode) {
        Class<? extends Activity> screen = activityClass(intent);
        if (screen == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissionRequest = intent;
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (deniedForGood.containsAll(Arrays.asList(names))) {
                answer("never");
            } else {
                System.out.println("Device asks the user for " + String.join(", ", names));
            }
        } else if (screen == null) {
            System.out.println("Device has no screen for " + intent);
        } else if (screen == GameAppActivity.class && game != null) {
            game.newIntent(intent);
        } else if (screen == GameAppActivity.class) {
            game = Robolectric.buildActivity(GameAppActivity.class, intent).setup();
        } else {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            screens.add(controller);
            if (resultTo != null && controller.get().isFinishing()) {
                ShadowActivity answer = shadowOf(controller.get());
                shadowOf(resultTo).callOnActivityResult(requestCode, answer.getResultCode(), answer.getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                name = info.activityInfo.name;
            }
        }
        try {
            return name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean closeFinishedScreens() {
        boolean closed = false;
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
                closed = true;
            }
        }
        return closed;
    }

    /** The errors logged, at the level the game logs at (WSOPLog's); the framework's warnings stay out. */
    private void showLoggedErrors() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; shownLogs < logs.size(); shownLogs++) {
            ShadowLog.LogItem item = logs.get(shownLogs);
            if (item.type >= Log.ERROR) {
                System.out.println("Log " + item.tag + ": " + item.msg);
            }
        }
    }

    private void showToastsAndNotifications() {
        for (; shownToasts < ShadowToast.shownToastCount(); shownToasts++) {
            System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shownNotifications.add(notification)) {
                System.out.println("Notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
