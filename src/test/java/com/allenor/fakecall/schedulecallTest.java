/*
 * Checks that picking item 1 of schedulecall's spinner sets an exact RTC_WAKEUP alarm about ten
 * seconds ahead, aimed at BroadCastReviever, and shows a toast, both times it is picked. Building
 * the screen alone sets no alarm.
 */
package com.allenor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class schedulecallTest {

    @Test
    public void choosingTenSecondsSetsAnExactAlarmEachTime() {
        schedulecall screen = Robolectric.buildActivity(schedulecall.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        Spinner spinner = screen.findViewById(R.id.time_spinner);
        // Idling after setup delivers any selection callback pending from building the spinner,
        // and that callback must not set an alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        // Two passes show that a second pick sets a new alarm. getNextScheduledAlarm removes each
        // alarm it returns, so the second pass cannot see the first one.
        for (int i = 0; i < 2; i++) {
            long now = System.currentTimeMillis();
            spinner.setSelection(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
            // The trigger time may be up to 1000 ms from now + 10000, which allows for the time
            // between reading now and setting the alarm.
            assertEquals(now + 10_000, alarm.getTriggerAtMs(), 1000);
            assertEquals(BroadCastReviever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertEquals("You will recieve call in 10 seconds", ShadowToast.getTextOfLatestToast());
        }
    }
}
