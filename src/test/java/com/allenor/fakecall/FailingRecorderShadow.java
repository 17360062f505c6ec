package com.allenor.fakecall;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.Util;

import java.io.IOException;

/**
 * Host set-up: a recorder that fails as a device's does. prepare() throws while failPrepare is set
 * (the file can't be opened) and stop() always throws (nothing was captured).
 */
@Implements(MediaRecorder.class)
public class FailingRecorderShadow extends ShadowMediaRecorder {
    /**
     * Static, so it outlives a single test; set it back to false when done.
     */
    static boolean failPrepare;

    @Implementation
    @Override
    protected void prepare() {
        if (failPrepare) {
            // sneakyThrow lets the checked IOException leave a method that declares none.
            throw Util.sneakyThrow(new IOException("cannot open the output file"));
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void stop() {
        throw new RuntimeException("stop failed");
    }
}
