package com.garvezo.pushnotifications.callbacks;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Callback ricezione push messages
 * Questa classe estende il concetto di callback push, gestendo la ricezione di messaggi push nell'applicazione
 */
public class PushReceivedCallback extends PushCallback implements OneSignal.NotificationReceivedHandler {

    /**
     * Costruttore
     * @param applicationContext Contesto dell'applicazione
     */
    public PushReceivedCallback(Context applicationContext) {
        // Only stores the context. OneSignal registers this object as its received handler in
        // OneSignalProvider.initialize.
        super(applicationContext);
    }

    /**
     * Gestione della ricezione delle notifiche a livello di applicazione
     * @param result Notifica ricevuta
     */
    @Override
    public final void notificationReceived(OSNotification result) {
        // params is null when the notification has no additional data. onPushReceived must accept
        // that.
        PushCallbackParams params = handlePush(result);
        // launchURL may be null when the push does not open a URL.
        onPushReceived(result.isAppInFocus, params, result.payload.launchURL);
    }

    /**
     * Metodo che da gestire per la gestione delle notifiche nell'applicazione
     * @param toFront Se la notofica non ha provocato l'apertura dell'app, questo valore verrà true
     * @param params Parametri del push (id messaggio, tipo notifica message/chat, dati)
     * @param launchUrl Url aperta da questo messaggio
     */
    protected void onPushReceived(boolean toFront, PushCallbackParams params, String launchUrl) {};
}
