package com.garvezo.pushnotifications.dto;

import com.garvezo.pushnotifications.services.PushService;

import java.util.ArrayList;
import java.util.List;

/**
 * Messaggio push salvato sul back-end
 */
public class PushMessage {
    /**
     * Field names are the JSON keys the Gson converter decodes by.
     */
    public long ObjectId;
    public String Titolo;
    public String Testo;
    public boolean Letto;

    public long getObjectId() {
        return ObjectId;
    }

    /**
     * Recupera i messaggi push del lettore (utente o device) per i canali sottoscritti
     *
     * @param params Parametri push
     * @return Lista dei messaggi, vuota in caso di errore
     */
    public static List<PushMessage> getList(PushParams params) {
        // Any failure, including a non-successful reply with a null body, ends in an empty list,
        // so callers never get null.
        try {
            // User id and UDID are both sent, with the channels as one comma-separated string.
            List<PushMessage> list = PushService.instance(params.getApiHost())
                    .getPushMessages(params.getAuthCookie(),
                            params.getEventId(),
                            params.getUserId(),
                            params.getUDID(),
                            params.getLanguage(),
                            params.getPushChannelsUniqueString())
                    .execute()
                    .body();
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Recupera un messaggio push
     *
     * @param params   Parametri push
     * @param objectId Id del messaggio
     * @return Il messaggio
     * @throws Exception Raise in caso di errore
     */
    public static PushMessage get(PushParams params, long objectId) throws Exception {
        // Unlike getList, errors propagate, and a non-successful reply yields null.
        return PushService.instance(params.getApiHost())
                .getPushMessage(params.getAuthCookie(),
                        params.getEventId(),
                        objectId,
                        params.getUserId(),
                        params.getUDID())
                .execute()
                .body();
    }
}
