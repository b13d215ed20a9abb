/*
 * Serves as the Android Application base class that builds the app's shared state when the process
 * starts. onCreate installs a crash reporter first and then creates the ConfigConstants and
 * ApplicationData_V2 objects. It next lets subclass hooks adjust flags, runs a version migration
 * when the stored version is lower, and restores the current event and push setup. Last, it
 * creates the domain service factory, configures the image loader and registers a process
 * lifecycle observer. Preferences and the DatabaseHelper are created lazily behind separate locks.
 * Logout and event-change actions drop or discard the database helper so that a fresh one is built
 * on next use.
 */
package com.raltalix.quavovel;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDexApplication;

import com.garvezo.pushnotifications.callbacks.DeviceIdReceivedCallback;
import com.garvezo.pushnotifications.dto.PushParams;
import com.garvezo.pushnotifications.providers.OneSignalProvider;
import com.garvezo.pushnotifications.providers.PushProvider;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.raltalix.quavovel.activities.OptionsActivity;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.application.DatabaseHelper;
import com.raltalix.quavovel.application.receivers.PushOpened;
import com.raltalix.quavovel.application.receivers.PushReceived;
import com.raltalix.quavovel.application.services.BackgroundService;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.domain.models.Funzione;
import com.raltalix.quavovel.domain.models.Statistica;
import com.raltalix.quavovel.domain.services.DomainServiceFactory;
import com.raltalix.quavovel.domain.services.IDomainService;
import com.raltalix.quavovel.gateways.WebApiGateway;
import com.raltalix.quavovel.repositories.EventoRepository;
import com.raltalix.quavovel.ui.components.StatsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract because each concrete app must supply getCurrentAppVersion. The protected and public
 * no-op or default methods below are the hooks that subclasses override.
 */
public abstract class Quavovel extends MultiDexApplication {

    /**
     * Set to true when the app is created and again each time the whole process moves to the
     * background.
     */
    public boolean goneInBackground;
    private Preferences preferencesHelper;
    private DatabaseHelper databaseHelper;
    /**
     * Using two locks lets database-helper creation and preferences creation proceed without
     * blocking each other.
     */
    private final Object dbHelperLocker = new Object();
    private final Object prefHelperLocker = new Object();
    private ApplicationData_V2 applicationData;
    private ConfigConstants configConstants;
    private PushProvider pushProvider;
    private DomainServiceFactory domainServiceFactory;
    private BackgroundService.Watcher backgroundWatcher;

    /**
     *  Inizializza il gestore delle eccezioni, la configurazione, i parametri dell'evento,
     *  i servizi di dominio e l'image loader
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The flag starts true, so the first foreground is treated the same as a return from the
        // background.
        goneInBackground = true;

        // Installed before any other setup, so a crash in the rest of onCreate is still reported.
        initUncaughtExceptionHandler();

        // Carica risorse statiche
        configConstants = new ConfigConstants(this);
        applicationData = new ApplicationData_V2(this);


        // Must run after configConstants exists, because it writes through getConfigConstants().
        // It also runs before initEventParams, so the flags it sets are already in place there.
        customizeEventParameters();
        initAppGeneral();

        // Se la versione è cambiata effettua le eventuali migrazioni
        long storedVersion = getPrefHelper().currentAppVersion();
        long currentVersion = getCurrentAppVersion();

        // Example: stored 3 and current 5 calls migrateVersion(3, 5) and then stores 5. Equal or
        // lower stored values skip migration. The new version is written only after migration
        // returns, so a migration that throws is attempted again on the next launch.
        if (storedVersion < currentVersion) {
            migrateVersion(storedVersion, currentVersion);
            getPrefHelper().currentAppVersion(currentVersion);
        }

        initEventParams();
        initDomainServiceFactory();
        initNostraImageLoader();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());

    }

    private void initAppGeneral()
    {
        Utility.buildDeviceId(this);
        applicationData.FILES_DIR = super.getFilesDir().toString();
        // For example, a default locale language of "it" becomes "IT".
        applicationData.LINGUA = Locale.getDefault().getLanguage().toUpperCase();
        applicationData.APP_FULL_VERSION = Utility.getAppFullVersion(this);
    }

    private void initUncaughtExceptionHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {

                // Reports the root cause returned by getCauseFromThrowable, not the outer wrapper,
                // as the StackTrace entry of the payload.
                Throwable throwable = Utility.getCauseFromThrowable(e);
                String log = QuavovelLogUtils.traceError(Quavovel.this,throwable);

                LinkedTreeMap<String,Object> obj = new LinkedTreeMap<>();
                obj.put("Message","");
                obj.put("StackTrace",log);
                obj.put("Timestamp", new Date());

                // The post runs on a new thread because the crashing thread may be the main
                // thread, where Android does not allow network calls.
                Thread logThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            Evento event = applicationData.evento();
                            // Without a loaded event there are no keys to authenticate with, so
                            // nothing is sent and the process is killed right away.
                            if (event != null) {
                                String basicAuth = WebApiGateway.getBasicAuthKey(event.getQuavovelAppKey(), event.getQuavovelClientKey());
                                WebApiGateway.post(Quavovel.this, basicAuth, "Logging/logException", obj, new TypeToken<JsonElement>() {
                                });
                            }
                        }
                        catch (Exception error)
                        {
                            // Any failure while posting is printed and swallowed, so the thread
                            // ends and the process is still killed.
                            error.printStackTrace();
                        }
                    }
                });
                logThread.start();
                // Attende l'invio del log prima di terminare il processo
                while(logThread.isAlive()){}
                // Kills the process instead of passing the exception on, so the system's default
                // crash handling does not run.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    private void initDomainServiceFactory() {
        domainServiceFactory = new DomainServiceFactory(this);
    }

    private void initNostraImageLoader() {
        // ImageLoader is a process-wide singleton, so it is configured only the first time this
        // code runs.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .imageDownloader(new MyImageDownloader(this))
                    .build();

            ImageLoader.getInstance().init(config);
        }
    }

    /**
     *  Effettua alcune operazioni per garantire la compatibilità della versione corrente
     *  con le versioni precedenti.
     */
    protected void migrateVersion(long oldVersion, long newVersion) { }

    protected void logout()
    {
        // Logs out with false as the second argument.
        OptionsActivity.caseLogout(this,false);
    }

    private void initEventParams()
    {
        applicationData.ID_CLIENTE(getIdCliente());
        long eventId = getPrefHelper().eventId();
        // A stored event id greater than 0 means an event was selected earlier. That event is
        // reloaded from the local repository and push is initialized. Otherwise the id from the
        // overridable getEventId() is used, and push is left uninitialized here.
        if (eventId > 0) {
            applicationData.ID_EVENTO(eventId);
            Evento evento = EventoRepository.instance(this).getFirstOrDefault();
            applicationData.setEvento(evento);
            initPushProvider();
        } else
            applicationData.ID_EVENTO(this, getEventId());
    }

    /**
     * Inizializza il provider per la gestione delle push notifications
     */
    public void initPushProvider() {
        // Reads the preferencesHelper field directly, not through getPrefHelper(). It therefore
        // needs the Preferences instance to exist already, which onCreate guarantees before it
        // reaches initEventParams.
        long eventId = preferencesHelper.eventId();
        String appKey = preferencesHelper.pushProviderAppKey();
        String restKey = preferencesHelper.pushProviderRESTKey();
        String cookie = preferencesHelper.authCookie();

        PushParams params = new PushParams();
        params.setApiHost(ApplicationData_V2.BASE_URL)
                .setEventId(eventId)
                .setUserId(applicationData.ID_USER())
                .setUDID(Utility.getDeviceId(this))
                .setClientKey(restKey)
                .setLanguage(applicationData.LINGUA)
                .setAuthCookie(cookie);

        // getPushProvider() creates the provider on first use, then initialize receives the stored
        // app key and the parameters built above.
        getPushProvider().initialize(appKey, params);
    }

    public ApplicationData_V2 getApplicationData() {
        return applicationData;
    }

    public ConfigConstants getConfigConstants() {
        return configConstants;
    }

    public PushProvider getPushProvider() {
        // Created on the first call and reused afterwards.
        if (pushProvider == null) {
            pushProvider = new OneSignalProvider(this, "YOUR_SENDER_ID", new PushOpened(this), new PushReceived(this), new DeviceIdReceivedCallback() {
                @Override
                public void notify(String deviceId) {
                    // Stores the device id first, so it is saved even when it is empty.
                    getPrefHelper().pushClientDeviceId(deviceId);

                    List<String> channels = Utility.buildPushChannel(Quavovel.this);
                    getPushProvider().getPushParams().setPushChannels(channels);
                    if (applicationData.ID_USER() > 0) {
                        // For example, user id 42 gives the chat channel "chat_42". Users with id
                        // 0 or less get no chat channel.
                        getPushProvider().getPushParams().setChatChannel("chat_" + applicationData.ID_USER());
                    }
                    // An empty device id skips both subscribe and unsubscribe. Otherwise the
                    // stored pushEnabled preference chooses between subscribing to all channels
                    // and unsubscribing from all of them.
                    if (!deviceId.isEmpty()) {
                        boolean pushEnabled = getPrefHelper().pushEnabled();
                        if (pushEnabled) {
                            getPushProvider().subscribeAllChannels(deviceId, channels, null);
                        } else {
                            getPushProvider().unsubscribeAllChannels(deviceId, null);
                        }
                    }
                }
            });
        }

        return pushProvider;
    }

    // region Customizzazioni

    protected long getEventId() {
        // By default this is the same stored id that initEventParams checks. Subclasses can
        // override it to supply a fixed event.
        return getPrefHelper().eventId();
    }

    protected long getIdCliente() {
        return getPrefHelper().customerId();
    }

    public void customizeEventParameters() {
        // Default customization hook, run from onCreate. Subclasses override it to set their own
        // flags.
        getConfigConstants().EVENTO_SINGOLO = true;
        getConfigConstants().QUAVOVEL_READY = true;

    }
    // endregion

    public <T> T getService(Class<T> serviceType) {
        // domainServiceFactory is assigned in onCreate, after initEventParams, so service lookups
        // depend on onCreate having reached that point.
        return domainServiceFactory.getDomainService(serviceType);
    }


    public Collection<IDomainService> getDomainServiceList() {
        return domainServiceFactory.getDomainServiceList();
    }

    private class MyImageDownloader extends BaseImageDownloader {
        MyImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection conn = super.createConnection(url, extra);
            // The cookie is read again for every connection, so a cookie stored after login
            // applies to later image downloads without any reconfiguration.
            String cookie = getPrefHelper().authCookie();
            // Adds the stored auth cookie to image requests to the app's own server, so images that
            // need a login can load; other hosts never get it.
            if (url.startsWith(ApplicationData_V2.BASE_URL))
                conn.addRequestProperty("Cookie", cookie);
            return conn;
        }
    }

    public void showInformativa() { }

    public DatabaseHelper getDbHelper() {
        // Creates the helper lazily under dbHelperLocker. onChangeEventAction clears it, so the
        // next call builds a new one.
        synchronized (dbHelperLocker) {
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(this);
            }

            return databaseHelper;
        }
    }

    public Preferences getPrefHelper() {
        synchronized (prefHelperLocker) {
            if (preferencesHelper == null) {
                preferencesHelper = new Preferences(this);
            }

            return preferencesHelper;
        }
    }

    public void startBackgroundWatcher() {
        // Stops any running watcher first, so a second start does not leave two watchers active.
        // When the flag is off, this call only stops the watcher.
        stopBackgroundWatcher();
        if (getConfigConstants().ENABLE_BACKGROUND_SERVICE) {
            backgroundWatcher = new BackgroundService.Watcher();
            backgroundWatcher.startWatch(this);
        }
    }

    public void stopBackgroundWatcher() {
        if (backgroundWatcher != null) {
            backgroundWatcher.stopWatch(this);
        }
    }

    public void onLogoutAction() {
        // Clears the stored privacy agreement before stopping background work and wiping data.
        Preferences.instance(this).privacyAgreed(false);
        stopBackgroundWatcher();

        synchronized (dbHelperLocker) {
            // Drops tables only if a helper has already been created. No helper is created just to
            // empty the database.
            if (databaseHelper != null) {
                databaseHelper.dropAllTables();
            }
        }
    }

    public void onChangeEventAction(boolean withLogout) {
        // With logout, the privacy flag and tables are cleared first, and then the helper is
        // closed and discarded.
        if (withLogout) {
            onLogoutAction();
        }

        synchronized (dbHelperLocker) {
            if (databaseHelper != null) {
                // The helper is closed and set to null under the same lock, so the next
                // getDbHelper() opens a new one.
                databaseHelper.close();
                databaseHelper = null;
            }
        }
    }

    public String getFontRegularName()
    {
        // Default empty font names. Subclasses override these to supply their own fonts.
        return "";
    }
    public String getFontBoldName()
    {
        return "";
    }

    /**
     * Both action bar defaults return white. Subclasses override them to set their own colors.
     */
    public int getActionBarCustomFillColor() { return Color.WHITE; }
    public int getActionBarCustomTextColor() { return Color.WHITE; }

    /**
     * Returns no drawable by default.
     */
    public Drawable getBackgroundDrawable() { return null; }

    /***
     *  Restituisce la versione corrente dell'app.
     *  Attenzione: le versioni debbono essere numeri crescenti riferiti alla build precedente
     */
    protected abstract int getCurrentAppVersion();

    /** Permette di effettuare controlli sulle funzioni prima del rendering.
     *  L'implementazione di default non fa nulla.
     */
    public void checkFunzioniBeforeRender(List<Funzione> funzioneList) {

    }

    /**
     *  Predispone il listener per il rilevamento dei lifecycle event
     */
    class ApplicationObserver implements LifecycleObserver {

        /**
         * Process-level ON_START fires when the app as a whole comes to the foreground. Each such
         * event records one APPOPENING statistic.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onForeground() {
            Statistica s = new Statistica(Quavovel.this,0 ,StatsManager.StatsType.APPOPENING,0, StatsManager.StatsType.UNKNOWN);
            StatsManager.getInstance().addStats(s);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onBackground() {
            // Process-level ON_STOP fires when the whole app leaves the foreground, not when a
            // single activity stops.
            goneInBackground = true;
        }

    }

    /**
     * Abilita azioni custom per alcune icone, sostituendo le funzionalità standard.
     * @param activity the current activity
     * @param funzione the activated funzione
     * @return false nell'implementazione di default
     */
    public boolean handleFunzioneClick(Activity activity, Funzione funzione) {
        // Returning false tells callers the click was not handled here, so the standard behavior
        // applies.
        return false;
    }

    public long getParentEventId() {
        // Default parent event id is 0.
        return 0;
    }

    /**
     * Determina se l'evento corrente è un evento padre
     * @return false
     */
    public boolean isParentEvent() {
        return false;
    }

    public int getPrivacyBundleResId() {
        // Returns -1 unless a subclass overrides it.
        return -1;
    }
}
