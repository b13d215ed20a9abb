// Host stand-in: what a device does when it starts the app's process, for Robolectric (the host here).
package com.quavovel.edge2019;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;

import com.garvezo.pushnotifications.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.raltalix.quavovel.application.ApplicationData_V2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of starting the app in Robolectric (which uses "Test" + the application class
 * when it exists). A device starts every app in a new process and attaches the lifecycle
 * library's provider before Application.onCreate; Robolectric creates no manifest providers and
 * keeps static state between runs in one sandbox. So this clears what a new process would not
 * have (lifecycle, image loader and push SDK statics), attaches the provider, then boots Edge.
 * The host's network has no OneSignal: its players REST calls are sent to the stand-in server.
 * Robolectric's media player plays any recorded file as a clip of five seconds.
 */
public class TestEdge extends Edge {

    @Override
    public void onCreate() {
        try {
            set(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean(false));
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
            set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
            set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
            set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
            set(OneSignal.class, null, "appId", null);
            set(OneSignal.class, null, "initDone", false);
            OneSignal.tags.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OkHttpUtils.client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only onesignal.com calls are redirected, over http, to BASE_URL's host and port;
                // a device sends them to OneSignal.
                if (request.url().host().equals("onesignal.com")) {
                    HttpUrl standIn = HttpUrl.get(ApplicationData_V2.BASE_URL);
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme("http").host(standIn.host()).port(standIn.port()).build()).build();
                }
                return chain.proceed(request);
            }
        }).build();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Any source lasts 5000 ms here; a device reads the file's own length.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        super.onCreate();
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
