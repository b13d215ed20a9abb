/*
 * Records a short voice clip while the record button is held, lets the user play it back, and
 * uploads it, returning the resulting URL to the caller. One Handler-driven timer and the
 * timeSwapBuff/updatedTime fields are shared by recording and playback. Each start resets them,
 * and each stop removes the timer callback. The record button is enabled only once the audio
 * permission check passes, in onStart or after the permission result. Play and send fade in after
 * a recording stops. isSaveRequired marks a recording not yet sent, which makes the back key ask
 * before leaving.
 */
package com.raltalix.quavovel.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.gateways.AmazonS3Gateway;
import com.raltalix.quavovel.synchro.AsyncCallback;
import com.raltalix.quavovel.synchro.IoUtils;
import com.raltalix.quavovel.utils.PermissionsUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordActivity extends DeaActivity {

    /**
     * Result extra key under which sendMessage returns the uploaded file's URL.
     */
    public final static String PARAM_AUDIO_FILE_URL = "Sent-Audio-File-Url";

    private MediaRecorder mediaRecorder = null;

    private ViewGroup playButton;
    private TextView playButtonIcon;
    private TextView playButtonText;
    private ViewGroup recButton;
    private ViewGroup sendButton;

    private TextView tvTimer;
    private long startHTime;
    private long timeInMilliseconds;
    private long updatedTime;
    private long timeSwapBuff;

    private Handler customHandler;
    /**
     * Shows updatedTime as mm:ss. For example, 83500 ms gives 83 seconds, shown as 01:23. It
     * reposts itself with no delay, so it runs again on each turn of the message loop until
     * removeCallbacks stops it.
     */
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs %= 60;
            if (tvTimer != null) {
                tvTimer.setText(String.format("%02d", mins) + ":"
                                        + String.format("%02d", secs));
            }
            customHandler.postDelayed(this, 0);

            // When the seconds field reaches 20, handleStopRecorder runs, which also removes this
            // callback.
            if (secs == 20) {
                handleStopRecorder();
            }
        }
    };

    private MediaPlayer mediaPlayer;
    private File recordFile;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_record);

        View ivBackButton = findViewById(R.id.back_button);
        View ivMenuButton = findViewById(R.id.menu_button);
        recButton = findViewById(R.id.rec_button);
        // Stays disabled until initRecord confirms the record-audio permission.
        recButton.setEnabled(false);
        playButton = findViewById(R.id.play_button);
        sendButton = findViewById(R.id.send_button);
        tvTimer = findViewById(R.id.tv_timer);
        playButtonIcon = playButton.findViewById(R.id.play_button_icon);
        playButtonText = playButton.findViewById(R.id.play_button_text);

        ivMenuButton.setVisibility(View.GONE);
        ivBackButton.setVisibility(View.VISIBLE);

        recButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return handleRecorder(event);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handlePlayer();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        customHandler = new Handler();

        // The name joins the user id and the creation time in milliseconds. Every recording made
        // on this screen writes to this same path.
        recordFile =
                new File(getCacheDir(), getApplicationData().ID_USER() + "_" + System.currentTimeMillis() + ".mp3");
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        initRecord();
    }

    private boolean isSaveRequired = false;

    private boolean handleRecorder(MotionEvent event) {
        switch (event.getAction()) {
        // Every timer field is reset so each hold counts from 00:00. Returning true consumes the
        // gesture so the later UP or CANCEL arrives here too.
        case MotionEvent.ACTION_DOWN:
            // start recording
            timeSwapBuff = 0;
            updatedTime = 0;
            startHTime = 0;
            timeInMilliseconds = 0;
            startHTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);
            startRecording();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handleStopRecorder();
            return true;
        }
        return false;
    }

    private void handleStopRecorder() {
        // Adds the elapsed time to timeSwapBuff before the timer is removed.
        timeSwapBuff += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
        stopRecording();
        // show play,send buttons
        playButton.setAlpha(0);
        sendButton.setAlpha(0);
        playButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(1).setDuration(500);
        sendButton.animate().alpha(1).setDuration(500);
        // The new clip now counts as unsent until an upload succeeds or the user declines at the
        // back prompt.
        isSaveRequired = true;
    }

    /**
     * Records AAC at 44.1 kHz and 96 kbps in an MPEG-4 container, writing to recordFile.
     */
    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
            }
        });

        // If prepare or start fails, the trace is printed and the recorder is released.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopRecording() {
        try {
            // stop() may throw when the recording is too short; the recorder is released all the
            // same.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mediaRecorder is null when startRecording failed; stop then throws, the exception is
        // caught above, and release is skipped.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private boolean isPlayerStarted = false;

    /**
     * Toggles playback. The playing flag turns true only if startPlaying left a live player, so a
     * failed start leaves the next tap trying to start again.
     */
    private void handlePlayer() {
        if (!isPlayerStarted) {
            timeSwapBuff = 0;
            updatedTime = 0;
            startHTime = 0;
            timeInMilliseconds = 0;
            startHTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);
            startPlaying();
            isPlayerStarted = mediaPlayer != null;
        } else {
            timeSwapBuff += timeInMilliseconds;
            customHandler.removeCallbacks(updateTimerThread);
            stopPlaying();
            isPlayerStarted = false;
        }
    }

    private void startPlaying() {
        mediaPlayer = new MediaPlayer();
        try {
            // When the clip ends, handlePlayer runs with the flag still true, which takes the stop
            // branch and resets the button to PLAY.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    handlePlayer();
                }
            });
            mediaPlayer.setDataSource(recordFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            playButtonIcon.setText(R.string.fa_stop);
            playButtonText.setText("STOP");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            customHandler.removeCallbacks(updateTimerThread);
        }
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playButtonIcon.setText(R.string.fa_play);
            playButtonText.setText("PLAY");
        }
    }

    /**
     * Without the permission, the button stays disabled until onRequestPermissionsResult calls
     * this again.
     */
    private void initRecord() {
        if (!PermissionsUtils.checkForPermissionsRecordAudio(this)) {
            return;
        }
        recButton.setEnabled(true);
    }

    /**
     * With no network, an alert is shown and nothing is uploaded. The upload target is a relative
     * path of event id, "social/audio" and the file name.
     */
    private void sendMessage() {
        if (!IoUtils.isNetworkConnected(this)) {
            Utility.showAlert(this, R.string.download_error);
            return;
        }
        final String name = recordFile.getName();
        File dest = new File(getApplicationData().ID_EVENTO() + "/social/audio/" + name);

        final ProgressDialog progressDialog =
                ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.please_wait));

        AmazonS3Gateway.upload(this, recordFile, dest, new AsyncCallback<String>() {

            @Override
            public void done(String url) {
                progressDialog.dismiss();
                // The flag is cleared before finishing so no save prompt can follow a successful
                // upload.
                isSaveRequired = false;
                Intent data = new Intent();
                data.putExtra(PARAM_AUDIO_FILE_URL, url);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void error(Exception e) {
                // On failure the screen stays open and isSaveRequired keeps its value, so back
                // still prompts.
                progressDialog.dismiss();
                Utility.showToast(AudioRecordActivity.this, getString(R.string.download_error));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
        case PermissionsUtils.REQUEST_RECORD_AUDIO:
        // Both request codes re-run initRecord when the grant check passes, and return without
        // calling the superclass.
        case 128:
            if (PermissionsUtils.checkGrantResults(permissions, grantResults)) {
                initRecord();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        // Playback is stopped, with its timer, whenever the screen leaves the foreground.
        if (isPlayerStarted)
            handlePlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still held when the screen goes is stopped, with its timer.
        if (mediaRecorder != null) {
            customHandler.removeCallbacks(updateTimerThread);
            stopRecording();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If there is an unsent recording, YES uploads it, and sendMessage finishes the screen on
        // success. NO clears the flag and calls the superclass directly, skipping this prompt.
        if (isSaveRequired) {
            Utility.showInputDialog(this, R.string.ASK_FOR_CHANGE_SAVE, null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendMessage();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isSaveRequired = false;
                    AudioRecordActivity.super.onBackPressed();
                }
            }, R.string.YES, R.string.NO);
        } else {
            super.onBackPressed();
        }
    }
}
