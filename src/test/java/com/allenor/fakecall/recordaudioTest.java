/*
 * Robolectric tests of the recordaudio screen. A record toggle starts and then releases a
 * MediaRecorder that writes testfile.3gp in the external files directory. Play plays that file at
 * speed 0.9 and can play again after it ends, and save stores a copy under recorded_audio as
 * "audiopath", sets RESULT_OK and finishes. Further tests cover nothing recorded, a failed save
 * while recording, and a recorder whose prepare or stop throws. PlaybackParamsShadow is installed
 * for the whole class because playback speed is read back.
 */
package com.allenor.fakecall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsShadow.class)
public class recordaudioTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Recording and storage permissions are granted before the activity is built, so the screen
     * already holds them at start.
     */
    private recordaudio startWithPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(recordaudio.class).setup().get();
    }

    @Test
    public void recordPlayTwiceAndSave() throws Exception {
        recordaudio screen = startWithPermissions();
        ImageButton record = screen.findViewById(R.id.record_button);
        ImageButton play = screen.findViewById(R.id.playbutton);

        record.performClick();
        // recorder and player are private fields, read by reflection to reach their shadows.
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        String recording = screen.getExternalFilesDir(null) + "/testfile.3gp";
        assertEquals(recording, shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The record button's icon tracks the state: mic-on while recording, mic-off once stopped.
        assertEquals(R.drawable.ic_mic_on_black_24dp, shadowOf(record.getDrawable()).getCreatedFromResId());
        // The second click stops and releases the recorder, so the same object reports
        // STATE_RELEASED.
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(R.drawable.ic_mic_off_black_58dp, shadowOf(record.getDrawable()).getCreatedFromResId());

        // The host's recorder writes no file: put one where it would have.
        Files.write(Paths.get(recording), "voice".getBytes());
        // A 1000 ms duration lets the shadow player prepare and play the file, and it completes
        // after that time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        MediaPlayer player = ReflectionHelpers.getField(screen, "player");
        assertTrue(player.isPlaying());
        // The speed must be exactly 0.9. PlaybackParamsShadow keeps it so it can be read back.
        assertEquals(0.9f, player.getPlaybackParams().getSpeed(), 0);
        // Two seconds is more than the 1000 ms duration, so playback completes and the play icon
        // is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        // After completion, a second click must leave the screen with a playing player.
        play.performClick();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(screen, "player").isPlaying());

        screen.findViewById(R.id.save).performClick();
        String audiopath = context.getSharedPreferences(recordaudio.MY_PREFS_NAME, Context.MODE_PRIVATE).getString("audiopath", null);
        assertTrue(audiopath, audiopath.contains("/recorded_audio/"));
        // The saved file holds the same "voice" bytes that were written at the recording path.
        assertArrayEquals("voice".getBytes(), Files.readAllBytes(Paths.get(audiopath)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playAndSaveWithNothingRecordedGiveTheToast() {
        // fileName is static, so a value left by an earlier test could look like a recording.
        // Clearing it forces the nothing-recorded state.
        ReflectionHelpers.setStaticField(recordaudio.class, "fileName", null);
        recordaudio screen = Robolectric.buildActivity(recordaudio.class).setup().get();

        screen.findViewById(R.id.playbutton).performClick();
        screen.findViewById(R.id.save).performClick();

        // Both play and save show the same toast, so two toasts appear and the latest one has that
        // text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("You haven't recorded anything", ShadowToast.getTextOfLatestToast());
        assertFalse(context.getSharedPreferences(recordaudio.MY_PREFS_NAME, Context.MODE_PRIVATE).contains("audiopath"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void saveWhileRecordingStopsTheRecorderAndAFailedCopyOrPlayIsShown() throws Exception {
        recordaudio screen = startWithPermissions();
        ImageButton play = screen.findViewById(R.id.playbutton);
        screen.findViewById(R.id.record_button).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        String recording = screen.getExternalFilesDir(null) + "/testfile.3gp";
        // Removing any file left from an earlier test makes the copy fail, since the host's
        // recorder writes nothing.
        Files.deleteIfExists(Paths.get(recording));

        // The host's recorder writes no file, so the copy fails.
        screen.findViewById(R.id.save).performClick();
        // Saving while recording still leaves the recorder released before the failure toast
        // appears. No path is stored and the screen stays open.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals("Audio could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(context.getSharedPreferences(recordaudio.MY_PREFS_NAME, Context.MODE_PRIVATE).contains("audiopath"));
        assertFalse(screen.isFinishing());

        // With an IOException registered for this source, play ends with player null and the play
        // icon unchanged.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording), new IOException("unreadable"));
        play.performClick();
        assertNull(ReflectionHelpers.getField(screen, "player"));
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = FailingRecorderShadow.class)
    public void recorderThatFailsToPrepareOrStopIsLetGo() {
        recordaudio screen = startWithPermissions();
        ImageButton record = screen.findViewById(R.id.record_button);

        // failPrepare is a static switch read by FailingRecorderShadow. With it set, prepare
        // throws, the recorder field ends null and the icon stays mic-off.
        FailingRecorderShadow.failPrepare = true;
        record.performClick();
        assertNull(ReflectionHelpers.getField(screen, "recorder"));
        assertEquals(R.drawable.ic_mic_off_black_58dp, shadowOf(record.getDrawable()).getCreatedFromResId());

        // With prepare working, recording starts. This shadow's stop always throws, yet the second
        // click still leaves the recorder released.
        FailingRecorderShadow.failPrepare = false;
        record.performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        screen.findViewById(R.id.playbutton).performClick();
        // After the failed stop, play gives the nothing-recorded toast.
        assertEquals("You haven't recorded anything", ShadowToast.getTextOfLatestToast());
    }
}
