/*
 * Checks local notifications scheduled through WSOPNotifications against Robolectric's alarm and
 * notification shadows. Each test launches the game and schedules a JSON payload built by
 * notification(), then inspects the resulting alarm. The device harness can then close the game
 * and fire the due alarms, so the test can check the posted notification and what tapping it does.
 * alarms() and shown() read shadow state that builds up over the calls of a single test.
 */
package com.melravo.wsop.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melravo.wsop.GameAppActivity;
import com.melravo.wsop.GameTest;
import com.voxelbusters.nativeplugins.features.notification.NotificationHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class WSOPNotificationsTest extends GameTest {

    /**
     * Builds the JSON that scheduleLocalNotification takes: the title fills both the ticker and
     * the content title, the id goes under user-info, and fireDate is written unquoted as epoch
     * milliseconds. Title and id are pasted in as they are, so they must contain no quote or
     * backslash.
     */
    private static String notification(String id, String title, long fireDate) {
        return "{\"ticker-text\":\"" + title + "\",\"content-title\":\"" + title + "\",\"content-text\":\"Your table is waiting\","
                + "\"notification-tag\":\"seat\",\"user-info\":{\"np-notification-identifier\":\"" + id + "\"},"
                + "\"custom-sound\":\"\",\"large-icon\":\"\",\"fire-date\":" + fireDate + "}";
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationFiresWhileTheGameIsClosedAndTappingItOpensTheGame() throws Exception {
        device.launch((String) null);
        long fireDate = System.currentTimeMillis() + 60000;
        WSOPNotifications.scheduleLocalNotification(notification("n1", "Come back", fireDate));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm must wake the device at an exact time: RTC_WAKEUP type, a zero-length window,
        // and a trigger within 2 s of the requested fire date, which allows for the clock moving
        // between building the payload and scheduling it.
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertEquals(0, scheduled.get(0).getWindowLengthMs());
        assertTrue(Math.abs(scheduled.get(0).triggerAtTime - fireDate) < 2000);

        // The game is destroyed before the alarm fires, so delivery happens with no activity
        // running; firing up to fireDate + 2000 uses the same 2 s slack as the check above.
        device.close();
        device.fireAlarmsUntil(fireDate + 2000);
        assertEquals(1, shown().size());
        Notification shown = shown().get(0);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your table is waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com_appboy_default_notification_channel", shown.getChannelId());
        assertEquals(com.melravo.wsop.plugin.R.drawable.notification, shown.getSmallIcon().getResId());

        // Sending the content intent and settling lets the device open the activity it targets; a
        // non-null game() shows that the tap started the game again.
        shown.contentIntent.send();
        device.settle();
        assertNotNull(device.game());
    }

    @Test
    public void nothingIsShownWhileTheGameRuns() throws Exception {
        device.launch((String) null);
        // The alarm is due one second later, but the game is still in the foreground, so firing
        // every alarm up to Long.MAX_VALUE must post nothing.
        WSOPNotifications.scheduleLocalNotification(notification("n2", "Now", System.currentTimeMillis() + 1000));
        device.fireAlarmsUntil(Long.MAX_VALUE);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void cancelAllClearAndRegisterGoThroughThePlugin() throws Exception {
        device.launch((String) null);
        WSOPNotifications.scheduleLocalNotification(notification("a", "A", System.currentTimeMillis() + 60000));
        WSOPNotifications.scheduleLocalNotification(notification("b", "B", System.currentTimeMillis() + 90000));
        // Two distinct ids give two separate alarms, and cancelAll must leave none pending.
        assertEquals(2, alarms().getScheduledAlarms().size());
        WSOPNotifications.cancelAllLocalNotifications();
        assertNull(alarms().peekNextScheduledAlarm());

        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This notification is posted straight to the manager, not through the plugin, yet
        // clearLocalNotifications must still remove it.
        manager.notify(3, new Notification());
        WSOPNotifications.clearLocalNotifications();
        assertTrue(shown().isEmpty());

        // The type mask passed in, 7 here, must reach the handler unchanged.
        WSOPNotifications.registerForLocalNotifications(7);
        assertEquals(7, NotificationHandler.getInstance().getNotificationTypes());
    }
}
