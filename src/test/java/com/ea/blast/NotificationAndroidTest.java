/*
 * Exercises NotificationAndroid and its receivers against Robolectric's alarm and notification
 * managers. It covers push registration results and local notifications fired while the game runs.
 * It also covers notifications fired in the background or before launch, which are shown to the
 * user and reach the native side only when the game asks for them.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melravo.wsop.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class NotificationAndroidTest extends GameTest {

    /**
     * Shadow of the app's AlarmManager, used to inspect the scheduled alarms.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushRegistrationAnswersTheNativeSide() {
        device.launch((String) null);
        NotificationAndroid notifications = new NotificationAndroid();
        notifications.RegisterApplicationForNotifications("sender-1");
        device.settle();
        assertEquals(1, printed("native NotificationAndroid.NativeOnRegistered(sender-1:").size());
        // An empty sender id makes registration fail, which is reported as an IOException with
        // INVALID_SENDER.
        notifications.RegisterApplicationForNotifications("");
        device.settle();
        assertPrinted("native NotificationAndroid.NativeOnRegistrationError(java.io.IOException: INVALID_SENDER)");
        notifications.UnregisterApplicationForNotifications();
        device.settle();
        assertPrinted("native NotificationAndroid.NativeOnUnregistered()");
    }

    @Test
    public void scheduledNotificationFiresToTheNativeSideWhileTheGameRuns() {
        device.launch((String) null);
        NotificationAndroid notifications = new NotificationAndroid();
        int id = notifications.GenerateUniqueNotificationId();
        assertTrue(id >= 0);
        long now = System.currentTimeMillis();
        // The delay of 3600 is in seconds: the alarm is expected near now plus 3,600,000 ms,
        // within 2 s.
        assertTrue(notifications.ScheduleLocalNotification("Your seat", "Play", "Default", 1, 3600, id, "com.melravo.wsop://table/3", "seat"));
        // Reusing an id that is already scheduled returns false.
        assertFalse(notifications.ScheduleLocalNotification("Again", "Play", "Default", 1, 60, id, null, "seat"));
        assertTrue(notifications.ScheduleLocalNotification("", "Play", "Default", 1, 60, id + 1, null, "none"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(Math.abs(alarm.triggerAtTime - now - 3600000) < 2000);
        // The alarm fires LocalNotificationReceiver's ACTION_SCHEDULE intent, which leads to the
        // native call asserted below.
        assertEquals(LocalNotificationReceiver.ACTION_SCHEDULE, shadowOf(alarm.operation).getSavedIntent().getAction());

        device.fireAlarmsUntil(Long.MAX_VALUE);
        assertPrinted("native LocalNotificationReceiver.NativeOnLocalNotification(Your seat, Play, Default, 1, " + id
                + ", com.melravo.wsop://table/3, seat)");
        // A notification that has already fired can no longer be cancelled, so false is expected.
        assertFalse(notifications.CancelLocalNotification(id));
    }

    @Test
    public void notificationsFiredInTheBackgroundOrBeforeStartAreShownAndHandedOnLater() {
        device.launch("com.melravo.wsop://table/5");
        NotificationAndroid notifications = new NotificationAndroid();
        // Two checks of the launch URL produce one NativeOnNotifyOpenUrl call ending with that
        // URL.
        notifications.VerifyUrlLaunch();
        notifications.VerifyUrlLaunch();
        assertEquals(1, printed("native NotificationAndroid.NativeOnNotifyOpenUrl(").size());
        assertTrue(printed("native NotificationAndroid.NativeOnNotifyOpenUrl(").get(0).endsWith(", com.melravo.wsop://table/5)"));

        notifications.ScheduleLocalNotification("Back soon", "Play", "Default", 0, 10, 41, null, "bg");
        notifications.ScheduleLocalNotification("Cancelled", "Play", "Default", 0, 20, 42, null, "gone");
        assertTrue(notifications.CancelLocalNotification(42));
        // With the game in the background, the fired notification is shown to the user and none
        // reaches the native side; the cancelled id 42 produces nothing.
        device.background();
        device.fireAlarmsUntil(Long.MAX_VALUE);
        assertEquals(1, shown().size());
        assertEquals("Back soon", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertPrintedTimes(0, "native LocalNotificationReceiver");

        // Handing the background notifications on also clears them from the shown list.
        notifications.NotifyPendingBackgroundLocalNotifications();
        assertEquals(0, shown().size());
        assertPrinted("native LocalNotificationReceiver.NativeOnLocalNotification(Back soon, Play, Default, 0, 41, null, bg)");
        device.close();
        // Closing the game clears MainActivity.instance through onDestroy.
        assertNull(MainActivity.instance);
    }

    @Test
    public void notificationsThatArriveBeforeTheGameRunsAreHandedOnWhenItStarts() {
        device.launch((String) null);
        new NotificationAndroid().ScheduleLocalNotification("Tournament starts", "Join", "Default", 0, 5, 77, null, "tourney");
        device.close();
        device.fireAlarmsUntil(Long.MAX_VALUE);
        // A push that arrives with no game running is shown too. Its URL-encoded message is
        // decoded, so Bonus%20chips becomes Bonus chips in the later native call.
        device.broadcast(new android.content.Intent(C2DMReceiver.ACTION_RECEIVE).putExtra("message", "Bonus%20chips"));
        assertEquals(2, shown().size());
        assertPrintedTimes(0, "native");

        device.launch((String) null);
        NotificationAndroid notifications = new NotificationAndroid();
        // The two numbers passed here are appended as the last two arguments of each pending
        // native call.
        notifications.NotifyPendingStartupLocalNotifications(11, 12);
        notifications.NotifyPendingStartupPushNotifications(11, 12);
        assertPrinted("native LocalNotificationReceiver.NativeOnPendingLocalNotification(Tournament starts, Join, Default, 0, 77, null, tourney, 11, 12)");
        assertTrue(printed("native C2DMReceiver.NativeOnPendingMessage(").stream().anyMatch(line -> line.endsWith(", Bonus chips, , 11, 12)")));
        LocalNotificationReceiver.instance.ClearPendingStartupMessages();
        C2DMReceiver.instance.ClearPendingStartupMessages();
    }
}
