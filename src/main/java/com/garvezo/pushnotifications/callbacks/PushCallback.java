package com.garvezo.pushnotifications.callbacks;

import android.content.Context;

import com.onesignal.OSNotification;

import org.json.JSONObject;

/**
 * Classe astratta per la gestione delle callback dei push
 */
public abstract class PushCallback {
    /**
     * Context dell'applicazione
     */
    private Context applicationContext;

    /**
     * Costruttore
     *
     * @param applicationContext Contesto dell'applicazione
     */
    public PushCallback(Context applicationContext) {
        // Kept for subclasses through getApplicationContext. This class never reads it itself.
        this.applicationContext = applicationContext;
    }

    /**
     * Metodo di uso comune per la gestione delle notifiche
     *
     * @param notification Notifica ricevuta
     * @return Parametri dei push callback, null se la notifica non ha dati aggiuntivi
     */
    protected final PushCallbackParams handlePush(OSNotification notification) {
        // Without additional data no params are produced at all, so callers get null rather than
        // an object with every flag false.
        JSONObject jsonData = notification.payload.additionalData;
        if (jsonData != null) {
            // The three flags are computed independently from key presence only, so one payload
            // can set several of them at once.
            boolean isPushMessage = jsonData.has("message_ID");
            // A chat message needs both the sender and the recipient key. One alone leaves
            // chatMessage false.
            boolean isChatMessage = jsonData.has("sender_ID") && jsonData.has("recipient_ID");
            boolean isSocialPush = jsonData.has("function_moduleType_assocation_ID");
            // The full payload is stored as pushData, not just additionalData, so consumers read
            // custom keys under the payload structure.
            return new PushCallbackParams()
                    .setAndroidNotificationId(notification.androidNotificationId)
                    .setPushMessage(isPushMessage)
                    .setChatMessage(isChatMessage)
                    .setSocialPush(isSocialPush)
                    .setPushData(notification.payload.toJSONObject());
        }
        // Null tells the subclass hooks that the notification carries no custom data.
        return null;
    }

    /**
     * Context dell'applicazione
     * @return Restituisce il context dell'applicazione
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Parametri dei push callbacks
     */
    public class PushCallbackParams {
        /**
         * Id della notifica
         */
        private int androidNotificationId;
        /**
         * Flag che indica il tipo di notifica (se messaggio in chat)
         */
        private boolean chatMessage;
        /**
         * Flag che indica il tipo di notifica (se push notification)
         */
        private boolean pushMessage;
        /**
         * Flag che indica il tipo di notifica (se social push)
         */
        private boolean socialPush;
        /**
         * Dati push
         */
        private JSONObject pushData;

        /**
         * Restituisce se il messaggio è una richiesta di messaggi di chat
         *
         * @return Restituisce se il messaggio è una richiesta di messaggi di chat
         */
        public boolean isChatMessage() {
            // Set only from the presence of both sender_ID and recipient_ID in the additional
            // data.
            return chatMessage;
        }

        /**
         * @param chatMessage Flag per indica il tipo di notifica ricevuta
         */
        public PushCallbackParams setChatMessage(boolean chatMessage) {
            this.chatMessage = chatMessage;
            // Each setter returns this, so handlePush can build the params in one chained
            // expression.
            return this;
        }

        /**
         * Restituisce se il messaggio è una richiesta di messaggi di push
         *
         * @return Restituisce se il messaggio è una richiesta di messaggi di push
         */
        public boolean isPushMessage() {
            return pushMessage;
        }

        /**
         * @param socialPush Flag per indica il tipo di notifica ricevuta
         */
        public PushCallbackParams setSocialPush(boolean socialPush) {
            this.socialPush = socialPush;
            return this;
        }

        /**
         * Restituisce se il messaggio è un social push
         *
         * @return Restituisce se il messaggio è un social push
         */
        public boolean isSocialPush () {
            // Set only from the presence of function_moduleType_assocation_ID in the additional
            // data.
            return socialPush;
        }

        /**
         * @param pushMessage Flag per indica il tipo di notifica ricevuta
         */
        public PushCallbackParams setPushMessage(boolean pushMessage) {
            this.pushMessage = pushMessage;
            return this;
        }

        /**
         * @return Restituisce i dati della notifica push
         */
        public JSONObject getPushData() {
            // Holds the whole payload JSON, not only the additional data.
            return pushData;
        }

        /**
         * @param pushData Dati della notifica push
         */
        public PushCallbackParams setPushData(JSONObject pushData) {
            this.pushData = pushData;
            return this;
        }

        /**
         * @return Restituisce l'id della notifica push
         */
        public int getAndroidNotificationId() {
            // Copied from the OneSignal notification. Kept so the shown notification can be
            // referenced later.
            return androidNotificationId;
        }

        /**
         * @param androidNotificationId Id della notifica push
         */
        public PushCallbackParams setAndroidNotificationId(int androidNotificationId) {
            this.androidNotificationId = androidNotificationId;
            return this;
        }
    }
}
