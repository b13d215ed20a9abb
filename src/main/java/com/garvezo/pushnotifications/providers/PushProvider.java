package com.garvezo.pushnotifications.providers;

import android.content.Context;

import com.garvezo.pushnotifications.callbacks.AsyncCallback;
import com.garvezo.pushnotifications.callbacks.DeviceIdReceivedCallback;
import com.garvezo.pushnotifications.callbacks.PushOpenedCallback;
import com.garvezo.pushnotifications.callbacks.PushReceivedCallback;
import com.garvezo.pushnotifications.dto.ChatMessage;
import com.garvezo.pushnotifications.dto.MessagesCount;
import com.garvezo.pushnotifications.dto.PushMessage;
import com.garvezo.pushnotifications.dto.PushParams;
import com.garvezo.pushnotifications.services.PushService;

import java.util.List;

/**
 * Classe astratta che gestise la ricezione delle notifiche di un provider
 */
public abstract class PushProvider {
    /**
     * Context dell'applicazione
     */
    private Context applicationContext;

    /**
     * Id Google per la sincronizzazione
     */
    private String googleProjectNumber;
    /**
     * Id applicazione presso il provider
     */
    private String providerAppId;
    /**
     * Callback da utilizzare alla apertura del push
     */
    private PushOpenedCallback pushOpenedCallback;
    /**
     * Callback da utilizzare alla ricezione del push
     */
    private PushReceivedCallback pushReceivedCallback;
    /**
     * Callback da utilizzare alla per gestire aggiornamento id device
     */
    private DeviceIdReceivedCallback deviceIdReceivedCallback;
    /**
     * Parametri Push
     */
    private PushParams pushParams;

    /**
     * Costruttore
     * @param applicationContext Context dell'applicazione
     * @param googleProjectNumber Id google del progetto di sincronizzazione
     * @param pushOpenedCallback Callback da utilizzare alla apertura del push
     * @param pushReceivedCallback Callback da utilizzare alla ricezione del push
     * @param deviceIdReceivedCallback Callback da utilizzare alla per gestire aggiornamento id device
     */
    public PushProvider(Context applicationContext,
                        String googleProjectNumber,
                        PushOpenedCallback pushOpenedCallback,
                        PushReceivedCallback pushReceivedCallback,
                        DeviceIdReceivedCallback deviceIdReceivedCallback) {
        // providerAppId and pushParams stay null until initialize is called. Most provider methods
        // need them.
        this.applicationContext = applicationContext;
        this.googleProjectNumber = googleProjectNumber;
        this.pushOpenedCallback = pushOpenedCallback;
        this.pushReceivedCallback = pushReceivedCallback;
        this.deviceIdReceivedCallback = deviceIdReceivedCallback;
    }

    /**
     * @return Restituisce il Context dell'applicazione
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @return Restituisce il GoogleProjectNumber
     */
    public String getGoogleProjectNumber() {
        return googleProjectNumber;
    }

    /**
     * @return Restituisce il ProviderAppId
     */
    public String getProviderAppId() {
        return providerAppId;
    }

    /**
     * @return Retituisce la callback utilizzata alla apertura del messaggio
     */
    public PushOpenedCallback getPushOpenedCallback() {
        return pushOpenedCallback;
    }

    /**
     * @return Retituisce la callback utilizzata alla ricezione del messaggio
     */
    public PushReceivedCallback getPushReceivedCallback() {
        return pushReceivedCallback;
    }

    /**
     * @return Callback utilizzata per gestire ricezione nuovi deviceId
     */
    public DeviceIdReceivedCallback getDeviceIdReceivedCallback() {
        return deviceIdReceivedCallback;
    }

    /**
     * Restituisce i parametri dei pushes correnti
     * @return Soggetto contenente i parametri dei pushes correnti
     */
    public PushParams getPushParams() {
        return pushParams;
    }

    /**
     * Inizializza il client della notifica push e del provider
     * @param providerAppId Id applicazione presso il provider
     * @param pushParams Parametri dei push
     */
    public void initialize(String providerAppId, PushParams pushParams) {
        // Must be called before any server or channel method, which read pushParams without null
        // checks.
        this.providerAppId = providerAppId;
        this.pushParams = pushParams;
    }

    /**
     * Recupera le lista di messaggi push
     *
     * @return Restituisce la lista di messaggi push correttamente formattati
     * @throws Exception Raise in caso di errore
     */
    public abstract List<PushMessage> getPushMessages() throws Exception;

    /**
     * Recupera un push message campo objectId
     *
     * @param objectId ObjectId del push message da recuperare
     * @return Restituisce un push message correttamente formattato
     * @throws Exception Raise in caso di errore
     */
    public abstract PushMessage getPushMessage(long objectId) throws Exception;

    /**
     * Esegue getPushMessage in asincrona. Il messaggio viene inviato alla callback al termine del task.
     *
     * @param callback Callback eseguita al termine del task
     * @param objectId ObjectId del push message da recuperare
     */
    public final void getPushMessageAsync(final long objectId, final AsyncCallback<PushMessage> callback) {
        // Each async call starts a new thread, and the callback runs on that thread, not on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PushMessage pushMessage = getPushMessage(objectId);
                    // The callback must be non null here. Unlike the subscribe helpers, there is
                    // no check.
                    callback.notifyComplete(pushMessage);
                } catch (Exception e) {
                    callback.notifyError(e);
                }
            }
        }).start();
    }

    /**
     * Recupera la quantità di push messages e chat pending
     *
     * @return Restituisce un oggetto contenente i conteggi dei messaggi non letti
     * @throws Exception Raise in caso di errore
     */
    public abstract MessagesCount getMessagesPendingCount() throws Exception;

    /**
     * Esegue getMessagesPendingCount in asincrona. Il risultato viene inviato alla callback al termine del task.
     *
     * @param callback Callback eseguita al termine del task
     */
    public final void getMessagesPendingCountAsync(final AsyncCallback<MessagesCount> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MessagesCount messagesCount = getMessagesPendingCount();
                    callback.notifyComplete(messagesCount);
                } catch (Exception e) {
                    callback.notifyError(e);
                }
            }
        }).start();
    }

    /**
     * Seleziona il messaggio come letto
     *
     * @param pushMessage Push messaggio da selezionare come letto
     * @throws Exception Raise in caso di errore
     */
    public abstract void setPushMessageAsRead(PushMessage pushMessage) throws Exception;

    /**
     * Esegue il setPushMessageAsRead in asincrona.
     *
     * @param pushMessage Push messaggio da selezionare come letto
     */
    public final void setPushMessageAsReadAsync(final PushMessage pushMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setPushMessageAsRead(pushMessage);
                } catch (Exception e) {
                    // Errors are only printed. The caller gets no result or failure signal.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Recupera i messaggi della chat
     *
     * @param idSender    Id del mittente della chat
     * @param idRecipient Id del destinatario della chat
     * @return Restituisce la lista con i messaggi della chat
     * @throws Exception Raise in caso di errore
     */
    public abstract List<ChatMessage> getChatMessages(long idSender, long idRecipient) throws Exception;


    /**
     * Recupera il numero di messaggi di chat non letti
     *
     * @param idSender    Id del mittente della chat
     * @param idRecipient Id del destinatario della chat
     * @return Quantità di messaggi da leggere
     * @throws Exception Raise in caso di errore
     */
    public abstract int getChatMessagesPendingCount(long idSender, long idRecipient) throws Exception;

    /**
     * Esegue getChatMessagesPendingCount in asincrona. Il risultato viene inviato alla callback al termine del task.
     *
     * @param idSender    Id del mittente della chat
     * @param idRecipient Id del destinatario della chat
     * @param callback Callback eseguita al termine del task
     */
    public final void getChatMessagesPendingCountAsync(final long idSender, final long idRecipient, final AsyncCallback<Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int messages = getChatMessagesPendingCount(idSender, idRecipient);
                    callback.notifyComplete(messages);
                } catch (Exception e) {
                    callback.notifyError(e);
                }
            }
        }).start();
    }

    /**
     * Recupera tutte le chat recenti
     *
     * @return Utenti chattati recentemente
     * @throws Exception Raise in caso di errore
     */
    public abstract List<PushService.RecentChatItem> getRecentChats() throws Exception;

    /**
     * Seleziona il messaggio della chat come letto
     *
     * @param chatMessage Il messaggio da selezionare come letto
     * @throws Exception Raise in caso di errore
     */
    public abstract void setChatMessageAsRead(ChatMessage chatMessage) throws Exception;

    /**
     * Esegue setChatMessageAsRead in asincrona.
     *
     * @param chatMessage Il messaggio da selezionare come letto
     */
    public final void setChatMessageAsReadAsync(final ChatMessage chatMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    setChatMessageAsRead(chatMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Iscrive o disiscrive l'utente dalla chat
     *
     * @param userId utente per cui bisogna cambiare lo stato
     * @param status Stato del servizio chat
     * @throws Exception
     */
    public abstract void setChatStatus(long userId, boolean status) throws Exception;

    /**
     * Iscrive o disiscrive l'utente dalla ricezione di social pushes notifications
     *
     * @param userId utente per cui bisogna cambiare lo stato
     * @param status Stato del servizio chat
     * @throws Exception
     */
    public abstract void setSocialPushStatus(long userId, boolean status) throws Exception;

    /**
     * Invia un messaggio utilizzano come mittente l'utente collegato
     *
     * @param senderDescription Descrizione del mittente
     * @param senderUDID        UDID del mittente
     * @param recipientId       Id del destinatario
     * @param chatMessage       Messaggio da inviare
     * @return ChatMessage
     * @throws Exception Raise in caso di errore
     */
    public abstract ChatMessage sendChatMessage(String senderDescription, String senderUDID, long recipientId, String chatMessage) throws Exception;

    /**
     * Sottosrive al canale desiderato
     * @param channel Canale al quale sottoscriversi
     */
    public abstract void subscribeChannel(String channel);

    /**
     * Does nothing unless a provider overrides it. OneSignalProvider does.
     */
    public void subscribeAllChannels(String userId, List<String> channels) {

    }

    /**
     * Disottosrive al canale desiderato
     * @param channel Canale dal quale disottoscriversi
     */
    public abstract void unsubscribeChannel(String channel);

    /**
     * Expected to clear every channel tag of the given device.
     */
    public abstract void unsubscribeAllChannels(String udid);

    /**
     * Sottoscrive in asincrona il device ai canali desiderati
     * @param userId Id del device
     * @param channels Canali ai quali sottoscriversi
     * @param callback Callback eseguita al termine del task
     */
    public void subscribeAllChannels(final String userId, final List<String> channels, final AsyncCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    subscribeAllChannels(userId, channels);
                    // The callback is optional here. Success means no exception escaped, even if
                    // the provider swallowed one internally.
                    if (callback != null) {
                        callback.notifyComplete(true);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.notifyError(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Disottoscrive in asincrona il device da tutti i canali
     * @param udid Id del device
     * @param callback Callback eseguita al termine del task
     */
    public void unsubscribeAllChannels(final String udid, final AsyncCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback is optional. Success means only that no exception was thrown.
                    unsubscribeAllChannels(udid);
                    if (callback != null) {
                        callback.notifyComplete(true);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.notifyError(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Cancella il messaggio
     *
     * @param idMessaggio Messaggio da cancellare
     * @throws Exception Raise in caso di errore
     */
    public abstract void deleteMessage(String idMessaggio) throws Exception;

    /**
     * Cancella il messaggio in asincrona.
     *
     * @param idMessaggio Messaggio da cancellare
     */
    public void deleteMessageAsync(final String idMessaggio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteMessage(idMessaggio);
                } catch (Exception e) {
                    // Errors are only printed. There is no way for the caller to learn the
                    // deletion failed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
