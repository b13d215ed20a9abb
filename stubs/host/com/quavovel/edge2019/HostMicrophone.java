// Host stand-in: the device's microphone, for Robolectric (the host here), whose recorder writes no file.
package com.quavovel.edge2019;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Robolectric's MediaRecorder with a microphone in a quiet room: when a recording stops, its
 * output file holds one byte of silence for each millisecond recorded (at least one). Starting
 * fails when the output file can't be written.
 * Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        // As on a device, a recording whose output file can't be written fails to start.
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // Writes zero-valued bytes, one per millisecond; a real recorder writes encoded audio.
            out.write(new byte[(int) Math.max(1, System.currentTimeMillis() - startedAt)]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
