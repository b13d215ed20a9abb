/*
 * Robolectric tests of the audio recorder screen: permission handling, recording by holding the
 * REC button, playback, sending the clip to the test server, sending while offline or with a
 * failed upload, and the send question shown on Back. The record helper brings each test to the
 * state where a clip has been recorded and the send button is shown, and keeps the clip file for
 * later checks.
 */
package com.raltalix.quavovel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltalix.quavovel.activities.AudioRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AudioRecordTest extends EdgeTestSupport {

    private AudioRecordActivity activity;
    private File recorded;

    /** Opens the recorder, REC waiting for the permission, then holds and releases the button. */
    private void record() throws Exception {
        // The permission starts denied so the screen first shows REC disabled in the secondary
        // text colour.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity = open(AudioRecordActivity.class, new Intent());
        View rec = activity.findViewById(R.id.rec_button);
        assertFalse(rec.isEnabled());
        assertEquals(app.getColor(R.color.secondaryTextColor), ((ColorDrawable) rec.getBackground().getCurrent()).getColor());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers the answer as the system would, with request code 8 and result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(rec.isEnabled());
        assertEquals(app.getColor(R.color.audioRecColor), ((ColorDrawable) rec.getBackground().getCurrent()).getColor());
        // Press and release on REC record a clip; MotionEvent.obtain takes down time, event time,
        // action, x, y and meta state.
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        // recordFile is private, so it is read by reflection to find the recorded clip.
        Field f = AudioRecordActivity.class.getDeclaredField("recordFile");
        f.setAccessible(true);
        recorded = (File) f.get(activity);
    }

    /** A hold whose recording can't start leaves the screen working. */
    @Test
    public void recordingThatCannotStart() throws Exception {
        record();
        Field f = AudioRecordActivity.class.getDeclaredField("recordFile");
        f.setAccessible(true);
        // Points the output into a directory that does not exist, so the next recording cannot
        // start.
        f.set(activity, new File(recorded.getParentFile(), "missing/clip.mp3"));
        View rec = activity.findViewById(R.id.rec_button);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After the failed hold the activity is still running.
        assertFalse(activity.isFinishing());
    }

    private String sentUrl() throws Exception {
        waitFor(() -> activity.isFinishing());
        // The uploaded clip's address comes back in the result intent once the activity finishes.
        return shadowOf(activity).getResultIntent().getStringExtra(AudioRecordActivity.PARAM_AUDIO_FILE_URL);
    }

    @Test
    public void recordSendReturnsUrlOfUploadedFile() throws Exception {
        record();
        View play = activity.findViewById(R.id.play_button);
        TextView playText = activity.findViewById(R.id.play_button_text);
        play.performClick();
        assertEquals("STOP", playText.getText().toString());
        play.performClick();
        assertEquals("PLAY", playText.getText().toString());
        activity.findViewById(R.id.send_button).performClick();
        String url = sentUrl();
        // The storage key is the event id 1434, "social/audio" and the clip's file name.
        String key = "1434/social/audio/" + recorded.getName();
        assertTrue(url.endsWith("/storage/" + key));
        byte[] clip = Files.readAllBytes(recorded.toPath());
        // The server holds exactly the recorded bytes, and downloading the returned address gives
        // them back too.
        assertArrayEquals(clip, server.file(key));
        assertArrayEquals(clip, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void offlineAndFailedUpload() throws Exception {
        record();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, sending shows an alert with the download error instead of
        // uploading.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.download_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(cm).setActiveNetworkInfo(net);
        // With the network back but the clip deleted, the upload fails, a toast reports it and the
        // screen stays open.
        assertTrue(recorded.delete());
        activity.findViewById(R.id.send_button).performClick();
        waitFor(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksToSend() throws Exception {
        record();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.isFinishing());
        // Declining the question on Back finishes the activity without a result.
        assertNull(shadowOf(activity).getResultIntent());

        // A second recording on a new activity, where accepting the question sends the clip and
        // returns its address.
        record();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(sentUrl().endsWith(recorded.getName()));
    }
}
