/*
 * Checks local notifications through Cocos2dxSupportClass: a countdown push, a weekly push, the
 * notification that Cocos2dxSupportService shows when an alarm is due, and stopping and restarting
 * pushes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvenor.library.Cocos2dxSupportClass;
import com.zenvenor.library.Cocos2dxSupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Alone in its class: the game keeps the AlarmManager of the first launch in the process. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void notificationsAreScheduledShownAndStopped() {
		Context context = RuntimeEnvironment.getApplication();
		Game.started();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// The time is read before scheduling, so a delay of "60" seconds should trigger at about
		// now plus 60000 ms, within the 5 s allowed.
		long now = System.currentTimeMillis();
		Cocos2dxSupportClass.supportSetCountPush("60", "Energy is full");
		ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
		assertTrue(Math.abs(once.getTriggerAtMs() - now - 60000) < 5000);
		// An interval of 0 means the countdown push fires once.
		assertEquals(0, once.getIntervalMs());
		Cocos2dxSupportClass.supportSetOnTimePush("120", "Weekly reward");
		// getNextScheduledAlarm took the countdown alarm off the list, so peek sees the on-time
		// push, which repeats every 7 days.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());

		// when due, the service shows the message under the app's name; it opens the game
		Intent due = shadowOf(once.operation).getSavedIntent();
		// The alarm's saved intent is handed to the service, as the alarm would do when due.
		Robolectric.buildService(Cocos2dxSupportService.class, due).create().startCommand(0, 1);
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("World Game", shadowOf(shown).getContentTitle().toString());
		assertEquals("Energy is full", shadowOf(shown).getContentText().toString());
		PendingIntent open = shown.contentIntent;
		// Tapping the notification opens AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

		Cocos2dxSupportClass.supportStopPush();
		// Stopping cancels every scheduled alarm.
		assertNull(alarms.peekNextScheduledAlarm());

		Cocos2dxSupportClass.supportStartPush();
		// Starting pushes again asks Lua for the notification data.
		assertEquals("ToGame_GetLocalNotificationData", Game.lua().get(Game.lua().size() - 1));
	}
}
