package com.garvezo.pushnotifications.providers;

import android.content.Context;
import android.util.Log;

import com.garvezo.pushnotifications.OkHttpUtils;
import com.garvezo.pushnotifications.callbacks.DeviceIdReceivedCallback;
import com.garvezo.pushnotifications.callbacks.PushOpenedCallback;
import com.garvezo.pushnotifications.callbacks.PushReceivedCallback;
import com.garvezo.pushnotifications.dto.ChatMessage;
import com.garvezo.pushnotifications.dto.MessagesCount;
import com.garvezo.pushnotifications.dto.PushMessage;
import com.garvezo.pushnotifications.dto.PushParams;
import com.garvezo.pushnotifications.services.PushService;
import com.google.gson.internal.LinkedTreeMap;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Provider di notifiche OneSignal
 */
public class OneSignalProvider extends PushProvider {

    /**
     * Costruttore
     *
     * @param applicationContext      Context dell'applicazione
     * @param googleProjectNumber     Id google del progetto di sincronizzazione
     * @param openedCallback          Callback da gestire all'apertura di apertura di notifiche in background
     * @param receivedCallback        Callback da gestire alla ricezioni di notifiche in foreground
     * @param deviceIdReceivedCallback Callback da gestire per la ricezione di nuovi deviceId
     */
    public OneSignalProvider(Context applicationContext,
                             String googleProjectNumber,
                             PushOpenedCallback openedCallback,
                             PushReceivedCallback receivedCallback,
                             DeviceIdReceivedCallback deviceIdReceivedCallback) {
        // Callbacks are only stored here. OneSignal itself is set up later in initialize.
        super(applicationContext,
                googleProjectNumber,
                openedCallback,
                receivedCallback,
                deviceIdReceivedCallback);
    }

    /**
     * Questo metodo inizializza il provider based on OneSignal
     *
     * @param providerAppId Id applicazione
     * @param pushParams    Parametri necessari utilizzati
     */
    @Override
    public void initialize(String providerAppId, PushParams pushParams) {
        // Must run first so getProviderAppId and getPushParams return the new values used below.
        super.initialize(providerAppId, pushParams);
        try {
            // Reinizializza OneSignal via reflection se l'app id è cambiato
            Class<?> cls = OneSignal.class;
            Field field = cls.getDeclaredField("appId");
            field.setAccessible(true);
            // "" + field.get(null) turns an unset appId into the text "null", so the first call
            // always reinitialises. Calling this again with the same id only asks for the ids again.
            if (!getProviderAppId().equalsIgnoreCase("" + field.get(null))) {
                // Clearing appId and initDone makes OneSignal.init behave as a first
                // initialisation with the new id.
                field.set(null, "");
                field = cls.getDeclaredField("initDone");
                field.setAccessible(true);
                field.set(null, false);
                OneSignal.init(getApplicationContext(),
                        getGoogleProjectNumber(),
                        getProviderAppId(),
                        getPushOpenedCallback(),
                        getPushReceivedCallback());
                // Notifications arriving while the app is in foreground are still shown in the
                // notification tray.
                OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
            }
            // Only the OneSignal user id is forwarded. The registration id is dropped.
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    if (getDeviceIdReceivedCallback() != null) {
                        getDeviceIdReceivedCallback().notify(userId);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, including reflection errors, is only printed. The provider stays with
            // whatever OneSignal state it had.
            e.printStackTrace();
        }
    }

    /**
     * Recupera le lista di messaggi push
     *
     * @return Restituisce la lista di messaggi push correttamente formattati
     */
    @Override
    public List<PushMessage> getPushMessages() {
        return PushMessage.getList(getPushParams());
    }

    /**
     * Recupera un push message campo objectId
     *
     * @param objectId ObjectId del push message da recuperare
     * @return Restituisce un push message correttamente formattato
     * @throws Exception Raise in caso di errore
     */
    @Override
    public PushMessage getPushMessage(long objectId) throws Exception {
        return PushMessage.get(getPushParams(), objectId);
    }

    /**
     * Recupera la quantità di push messages e chat pending
     *
     * @return Restituisce un oggetto contenente i conteggi dei messaggi non letti
     * @throws Exception Raise in caso di errore
     */
    @Override
    public MessagesCount getMessagesPendingCount() throws Exception {
        // Channels are sent to the server so the counts cover only subscribed channels.
        String channels = getPushParams().getPushChannelsUniqueString();
        Object obj;
        String keyPush, keyChat, keyTotal, keyDetail;
        // A userId of 0 means no logged user. The request and the result keys then use the device
        // UDID instead.
        if (getPushParams().getUserId() == 0L) {
            obj = PushService.instance(getPushParams().getApiHost())
                    .getTotalNumberOfUnreadMessagesForUser(getPushParams().getAuthCookie(),
                            getPushParams().getEventId(),
                            getPushParams().getUDID(),
                            getPushParams().getLanguage(),
                            channels)
                    .execute().body();
            // Keys look like "PUSH_<eventId>_<udid>". For example, event 10 with UDID abc gives
            // "PUSH_10_abc".
            keyPush = "PUSH_" + getPushParams().getEventId() + "_" + getPushParams().getUDID();
            keyChat = "CHAT_" + getPushParams().getEventId() + "_" + getPushParams().getUDID();
            keyTotal = "TOTAL_" + getPushParams().getEventId() + "_" + getPushParams().getUDID();
            keyDetail = "DETAIL_" + getPushParams().getEventId() + "_" + getPushParams().getUDID();
        } else {
            obj = PushService.instance(getPushParams().getApiHost())
                    .getTotalNumberOfUnreadMessagesForUser(getPushParams().getAuthCookie(),
                            getPushParams().getEventId(),
                            getPushParams().getUserId(),
                            getPushParams().getLanguage(),
                            channels)
                    .execute().body();
            // Same key scheme, with the user id. For example, event 10 and user 42 give
            // "PUSH_10_42".
            keyPush = "PUSH_" + getPushParams().getEventId() + "_" + getPushParams().getUserId();
            keyChat = "CHAT_" + getPushParams().getEventId() + "_" + getPushParams().getUserId();
            keyTotal = "TOTAL_" + getPushParams().getEventId() + "_" + getPushParams().getUserId();
            keyDetail = "DETAIL_" + getPushParams().getEventId() + "_" + getPushParams().getUserId();
        }
        MessagesCount messagesCount = new MessagesCount();
        // Anything other than a map, including a null body, leaves every count at its default.
        if (obj instanceof LinkedTreeMap) {
            LinkedTreeMap resultMessagesCount = (LinkedTreeMap) obj;
            if (resultMessagesCount.containsKey(keyPush)) {
                // Gson returns numbers as doubles, so they are parsed from text and rounded. For
                // example, 3.0 becomes 3.
                messagesCount.messages = Math.round(Double.parseDouble(resultMessagesCount.get(keyPush).toString()));
            }
            if (resultMessagesCount.containsKey(keyChat)) {
                messagesCount.chats = Math.round(Double.parseDouble(resultMessagesCount.get(keyChat).toString()));
            }
            if (resultMessagesCount.containsKey(keyTotal)) {
                messagesCount.total = Math.round(Double.parseDouble(resultMessagesCount.get(keyTotal).toString()));
            }
            if (resultMessagesCount.containsKey(keyDetail)) {
                resultMessagesCount = (LinkedTreeMap) resultMessagesCount.get(keyDetail);
            }
        }
        return messagesCount;
    }

    /**
     * Seleziona il messaggio come letto
     *
     * @param pushMessage Push messaggio da selezionare come letto
     * @throws Exception Raise in caso di errore
     */
    @Override
    public void setPushMessageAsRead(PushMessage pushMessage) throws Exception {
        // Marking as read is tracked per user when logged in, otherwise per device UDID.
        if (getPushParams().getUserId() == 0L) {
            PushService.instance(getPushParams().getApiHost())
                    .setPushMessageAsRead(getPushParams().getAuthCookie(),
                            getPushParams().getEventId(),
                            pushMessage.getObjectId(),
                            getPushParams().getUDID()).execute();
        } else {
            PushService.instance(getPushParams().getApiHost())
                    .setPushMessageAsRead(getPushParams().getAuthCookie(),
                            getPushParams().getEventId(),
                            pushMessage.getObjectId(),
                            getPushParams().getUserId()).execute();
        }
    }

    /**
     * Recupera i messaggi della chat
     *
     * @param idSender    Id del mittente della chat
     * @param idRecipient Id del destinatario della chat
     * @return Restituisce la lista con i messaggi della chat
     * @throws Exception Raise in caso di errore
     */
    @Override
    public List<ChatMessage> getChatMessages(long idSender, long idRecipient) throws Exception {
        return ChatMessage.getList(getPushParams(), idSender, idRecipient);
    }

    /**
     * Recupera il numero di messaggi di chat non letti
     *
     * @param idSender    Id del mittente della chat
     * @param idRecipient Id del destinatario della chat
     * @return Quantità di messaggi da leggere
     * @throws Exception Raise in caso di errore
     */
    @Override
    public int getChatMessagesPendingCount(long idSender, long idRecipient) throws Exception {
        // The server method takes the recipient before the sender, the reverse of this method's
        // parameters.
        return PushService.instance(getPushParams().getApiHost())
                .getChatMessagesPendingCount(getPushParams().getAuthCookie(),
                        getPushParams().getEventId(),
                        idRecipient,
                        idSender)
                .execute()
                .body();
    }

    /**
     * Recupera tutte le chat recenti
     *
     * @return Utenti chattati recentemente
     * @throws Exception Raise in caso di errore
     */
    @Override
    public List<PushService.RecentChatItem> getRecentChats() throws Exception {
        // Uses the user id even when it is 0. There is no UDID variant here.
        return PushService.instance(getPushParams().getApiHost())
                .getRecentChats(getPushParams().getAuthCookie(),
                        getPushParams().getEventId(),
                        getPushParams().getUserId())
                .execute()
                .body();
    }

    /**
     * Seleziona il messaggio della chat come letto
     *
     * @param chatMessage Il messaggio da selezionare come letto
     * @throws Exception Raise in caso di errore
     */
    @Override
    public void setChatMessageAsRead(ChatMessage chatMessage) throws Exception {
        PushService.instance(getPushParams().getApiHost())
                .setChatMessageAsRead(getPushParams().getAuthCookie(), chatMessage.getObjectId())
                .execute();
    }

    /**
     * Iscrive o disiscrive l'utente dalla chat
     *
     * @param userId utente per cui bisogna cambiare lo stato
     * @param status Stato del servizio chat
     * @throws Exception
     */
    @Override
    public void setChatStatus(long userId, boolean status) throws Exception {
        // The server is updated first. The local channel tag follows the server's answer, not the
        // requested status.
        Response<Integer> result = PushService.instance(getPushParams().getApiHost())
                .setChatStatus(getPushParams().getAuthCookie(), getPushParams().getEventId(), userId, status)
                .execute();
        try {
            // A body of 1 with status true subscribes. Any other answer, or a disable request,
            // unsubscribes. A null body throws, which is caught, so neither branch runs.
            if (result.body() == 1 && status) { // Set as enabled
                subscribeChannel(getPushParams().getChatChannel());
            } else { // Set as disabled
                unsubscribeChannel(getPushParams().getChatChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Iscrive o disiscrive l'utente dalla ricezione di social push notifications
     *
     * @param userId utente per cui bisogna cambiare lo stato
     * @param status Stato del servizio chat
     * @throws Exception
     */
    @Override
    public void setSocialPushStatus(long userId, boolean status) throws Exception {
        Response<Integer> result = PushService.instance(getPushParams().getApiHost())
                .setSocialPushStatus(getPushParams().getAuthCookie(), getPushParams().getEventId(), userId, status)
                .execute();
        try {
            // Same rule as setChatStatus, applied to the social push channel.
            if (result.body() == 1 && status) { // Set as enabled
                subscribeChannel(getPushParams().getSocialPushChannel());
            } else { // Set as disabled
                unsubscribeChannel(getPushParams().getSocialPushChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
    @Override
    public ChatMessage sendChatMessage(String senderDescription, String senderUDID, long recipientId, String chatMessage) throws Exception {
        // senderDescription and senderUDID are not used. The sender comes from the push params.
        return ChatMessage.send(getPushParams(), recipientId, chatMessage);
    }

    /**
     * Metodo per la sottoscrizione ad un channel
     *
     * @param channel Channel al quale sottoscriversi
     */
    @Override
    public void subscribeChannel(String channel) {
        // A channel is a OneSignal tag whose key and value are both the trimmed channel name.
        OneSignal.sendTag(channel.trim(), channel.trim());
    }

    @Override
    public void subscribeAllChannels(String udid, List<String> channels) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + getPushParams().getClientKey());
        // Uses the OneSignal REST API with the client key, so it works on any player id, not only
        // this device.
        String url = "https://onesignal.com/api/v1/players/" + udid + "?app_id=" + getProviderAppId();
        okhttp3.Response responseGet = OkHttpUtils.httpGet(headers, url);
        // A failed or missing GET skips the update entirely. A network or JSON error during the
        // update is thrown, so the async form reports it.
        if (responseGet != null && responseGet.isSuccessful()) {
            try {
                // Get corrent tags for player
                JSONObject jsonGet = new JSONObject(responseGet.body().string());
                Map<String, String> subscribed = new HashMap<>();
                if (jsonGet.has("tags")) {
                    JSONObject alreadyTags = jsonGet.getJSONObject("tags");
                    Iterator iterator = alreadyTags.keys();
                    while (iterator.hasNext()) {
                        // Existing tags get an empty value, which OneSignal treats as a tag
                        // deletion, unless they are re-added below.
                        subscribed.put((String) iterator.next(), "");
                    }
                }
                // update subscribed tags with new tags
                for (String channel : channels) {
                    // Requested channels overwrite the empty values. The result is exactly these
                    // channels, with every other tag removed.
                    subscribed.put(channel, channel);
                }
                // update data
                JSONObject dataPut = new JSONObject();
                dataPut.put("app_id", getProviderAppId());
                JSONObject tags = new JSONObject();
                Iterator iterator = subscribed.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    tags.put(key, subscribed.get(key));
                }
                dataPut.put("tags", tags);
                // Logs the full body of the update request.
                Log.d("ONE_SIGNAL_SUB", dataPut.toString());
                okhttp3.Response responsePut = OkHttpUtils.httpPut(headers, url, dataPut);
                if (responsePut.isSuccessful()) {
                    Log.d("ONE_SIGNAL_SUB", responsePut.body().string());
                } else {
                    Log.d("ONE_SIGNAL_SUB", "failed");
                    responsePut.close();
                }
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (responseGet != null) {
            responseGet.close();
        }
    }

    /**
     * Metodo per la disiscrizione da un channel
     *
     * @param channel Channel dal quale disiscriversi
     */
    @Override
    public void unsubscribeChannel(String channel) {
        // Removes the tag added by subscribeChannel. The trimming must match.
        OneSignal.deleteTag(channel.trim());
    }

    @Override
    public void unsubscribeAllChannels(String udid) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + getPushParams().getClientKey());
        // Same REST endpoint and authorisation as subscribeAllChannels.
        String url = "https://onesignal.com/api/v1/players/" + udid + "?app_id=" + getProviderAppId();
        okhttp3.Response responseGet = OkHttpUtils.httpGet(headers, url);
        if (responseGet != null && responseGet.isSuccessful()) {
            try {
                // Get corrent tags for player
                JSONObject jsonGet = new JSONObject(responseGet.body().string());
                Map<String, String> subscribed = new HashMap<>();
                if (jsonGet.has("tags")) {
                    JSONObject alreadyTags = jsonGet.getJSONObject("tags");
                    Iterator iterator = alreadyTags.keys();
                    while (iterator.hasNext()) {
                        // Every existing tag is set to empty, so the PUT removes all tags of the
                        // player.
                        subscribed.put((String) iterator.next(), "");
                    }
                }

                // update data
                JSONObject dataPut = new JSONObject();
                dataPut.put("app_id", getProviderAppId());
                JSONObject tags = new JSONObject();
                Iterator iterator = subscribed.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    tags.put(key, subscribed.get(key));
                }
                dataPut.put("tags", tags);
                Log.d("ONE_SIGNAL_UNSUB", dataPut.toString());
                okhttp3.Response responsePut = OkHttpUtils.httpPut(headers, url, dataPut);
                if (responsePut.isSuccessful()) {
                    Log.d("ONE_SIGNAL_UNSUB", responsePut.body().string());
                } else {
                    Log.d("ONE_SIGNAL_UNSUB", "failed");
                    responsePut.close();
                }
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (responseGet != null) {
            responseGet.close();
        }
    }

    /**
     * Cancella il messaggio
     *
     * @param idMessaggio Messaggio da cancellare
     * @throws Exception Raise in caso di errore
     */
    @Override
    public void deleteMessage(String idMessaggio) throws Exception {
        // Deletion is recorded per user when logged in, otherwise per device UDID.
        if (getPushParams().getUserId() != 0L) {
            PushService.instance(getPushParams().getApiHost())
                    .setMessageDeletedUtente(getPushParams().getAuthCookie(),
                            idMessaggio,
                            getPushParams().getEventId(),
                            getPushParams().getUserId())
                    .execute()
                    .body();
        } else {
            PushService.instance(getPushParams().getApiHost())
                    .setMessageDeletedUDID(getPushParams().getAuthCookie(),
                            idMessaggio,
                            getPushParams().getEventId(),
                            getPushParams().getUDID())
                    .execute()
                    .body();
        }
    }

}
