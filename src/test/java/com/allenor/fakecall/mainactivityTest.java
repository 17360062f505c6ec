/*
 * Checks that the activity the manifest marks as the package's launcher opens callerdata,
 * recordaudio and schedulecall from its three buttons.
 */
package com.allenor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class mainactivityTest {

    @Test
    public void launcherFromTheManifestOpensEachScreen() throws Exception {
        // The launcher is looked up through the package manager rather than named, so the test
        // follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.allenor.fakecall");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        int[] buttons = {R.id.callerdata_button, R.id.recordaudio_button, R.id.schedulecall_button};
        Class<?>[] screens = {callerdata.class, recordaudio.class, schedulecall.class};
        // buttons and screens are parallel arrays. getNextStartedActivity takes each intent off
        // the queue, so each check sees only its own click's screen.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
