/*
 * Uploads a local file with an HTTP PUT to the storage path under BASE_URL on a new thread. The
 * outcome reaches the AsyncCallback on the main thread, as done with the file URL or as error with
 * the exception, once per call.
 */
package com.raltalix.quavovel.gateways;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.synchro.AsyncCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Caricamento di file sullo storage remoto.
 */
public class AmazonS3Gateway {

    private static final String STORAGE_URL = ApplicationData_V2.BASE_URL + "storage/";

    /**
     * Uploads local under remoteKey on a worker thread, then calls back on the main thread with
     * the file's URL (STORAGE_URL + key) or the error.
     */
    public static void upload(Context ctx, final File local, final File remoteKey, final AsyncCallback<String> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key's path becomes the URL tail with separators turned into slashes,
                    // e.g. key photos/a.jpg gives STORAGE_URL + photos/a.jpg.
                    final String url = STORAGE_URL + remoteKey.getPath().replace(File.separatorChar, '/');
                    Request request = new Request.Builder()
                            .url(url)
                            .put(RequestBody.create(MediaType.parse("application/octet-stream"), local))
                            .build();
                    // Blocks this worker thread until the reply arrives.
                    Response response = ServiceFactory.getHttpClient().newCall(request).execute();
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                    } finally {
                        // The response is closed whether or not the status was 2xx, and before any
                        // callback is posted.
                        response.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(url);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a non-2xx status turned into an IOException above,
                    // reaches the caller through error.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.error(e);
                        }
                    });
                }
            }
        }).start();
    }
}
