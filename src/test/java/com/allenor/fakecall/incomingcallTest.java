/*
 * End-to-end tests of the fake call. A caller and recording are saved, item 1 is picked on
 * schedulecall, the alarm is fired by hand, and the incoming call screen is checked: it rings,
 * plays the recording on answer, and releases the player and closes on end. A second test covers
 * the case where nothing was saved. ShadowMediaPlayer needs media info for each data source before
 * it will prepare, so both the recording and the default ringtone are registered first.
 */
package com.allenor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class incomingcallTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firedAlarmShowsTheCallerThatAnswerPlaysAndEndCloses() {
        // Only the path matters here, since the shadow player is given media info for it instead
        // of reading a file.
        String recording = context.getExternalFilesDir(null) + "/recorded_audio/audiovoice1.3gp";
        context.getSharedPreferences(callerdata.MY_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("name", "Mom").putString("no", "555123").putString("audiopath", recording).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Ringtone plays through a MediaPlayer, so the default ringtone Uri needs media info too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The ring volume is set above zero so that the ringtone starts and the isPlaying check
        // below can pass.
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        schedulecall schedule = Robolectric.buildActivity(schedulecall.class).setup().get();
        ((Spinner) schedule.findViewById(R.id.time_spinner)).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Firing the alarm sends its PendingIntent to BroadCastReviever. Idling again runs
        // onReceive, which starts incomingcall as a new task.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the activity from its own context, so the intent is read from the
        // application's shadow, not from the schedule screen's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(incomingcall.class.getName(), started.getComponent().getClassName());

        incomingcall call = Robolectric.buildActivity(incomingcall.class, started).setup().get();
        assertEquals("Mom", ((TextView) call.findViewById(R.id.caller_name)).getText().toString());
        assertEquals("555123", ((TextView) call.findViewById(R.id.caller_no)).getText().toString());
        assertTrue(call.ringtone.isPlaying());

        call.findViewById(R.id.answer).performClick();
        assertFalse(call.ringtone.isPlaying());
        // player is private, so it is read by reflection. Answer creates it only when audiopath
        // was saved.
        MediaPlayer player = ReflectionHelpers.getField(call, "player");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(recording), shadowOf(player).getDataSource());

        call.findViewById(R.id.end).performClick();
        assertTrue(call.isFinishing());
        // End released the player, which puts its shadow into the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withNothingSavedTheFieldsAreEmptyAndAnswerPlaysNothing() {
        // No preferences are written in this test, so the name reads as empty text and audiopath
        // as null.
        incomingcall call = Robolectric.buildActivity(incomingcall.class).setup().get();
        assertEquals("", ((TextView) call.findViewById(R.id.caller_name)).getText().toString());

        call.findViewById(R.id.answer).performClick();
        // With audiopath null, answer only stops the ringing and never creates a player.
        assertNull(ReflectionHelpers.getField(call, "player"));
    }
}
