package com.garvezo.pushnotifications.callbacks;

import android.content.Context;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Callback apertura push messages
 * Questa classe estende il concetto di callback push, gestendo l'apertura di messaggi push nell'applicazione
 */
public class PushOpenedCallback extends PushCallback implements OneSignal.NotificationOpenedHandler {

    /**
     * Costruttore
     * @param applicationContext Contesto dell'applicazione
     */
    public PushOpenedCallback(Context applicationContext) {
        // Only stores the context. OneSignal registers this object as its opened handler in
        // OneSignalProvider.initialize.
        super(applicationContext);
    }

    /**
     * Gestione dell'apertura delle notifiche a livello di applicazione
     * @param result Notifica aperta
     */
    @Override
    public final void notificationOpened(OSNotificationOpenResult result) {
        // params is null when the notification has no additional data. onPushOpened must accept
        // that.
        PushCallbackParams params = handlePush(result.notification);
        // isAppInFocus is passed through as toFront, so toFront is true when the app was already
        // in foreground.
        onPushOpened(result.notification.isAppInFocus, params, result.notification.payload.launchURL);
    }

    /**
     * Metodo che da gestire per la gestione delle notifiche nell'applicazione
     * @param toFront Se la notofica non ha provocato l'apertura dell'app, questo valore verrà true
     * @param params Parametri del push (id messaggio, tipo notifica message/chat, dati)
     * @param launchUrl Url aperta da questo messaggio
     */
    protected void onPushOpened(boolean toFront, PushCallbackParams params, String launchUrl) {};
}
