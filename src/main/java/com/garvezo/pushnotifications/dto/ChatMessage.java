package com.garvezo.pushnotifications.dto;

import com.garvezo.pushnotifications.services.PushService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messaggio di chat tra due utenti
 */
public class ChatMessage {
    /**
     * Public fields keep the back-end's JSON key names, which Gson matches by field name; renaming
     * one breaks decoding.
     */
    public long ObjectId;
    public long IdSender;
    public String Messaggio;
    /**
     * Parsed with the service's "yyyy-MM-dd'T'HH:mm:ss" pattern, which carries no time zone.
     */
    public Date Data;

    public long getObjectId() {
        return ObjectId;
    }

    /**
     * Recupera i messaggi scambiati tra i due utenti
     *
     * @param params      Parametri push
     * @param idSender    Id del mittente
     * @param idRecipient Id del destinatario
     * @return Lista dei messaggi
     * @throws Exception Raise in caso di errore
     */
    public static List<ChatMessage> getList(PushParams params, long idSender, long idRecipient) throws Exception {
        // Runs synchronously, so keep it off the main thread; a non-successful reply gives a null
        // body rather than an exception.
        return PushService.instance(params.getApiHost())
                .getChatMessages(params.getAuthCookie(), params.getEventId(), idSender, idRecipient)
                .execute()
                .body();
    }

    /**
     * Invia un messaggio con mittente l'utente dei parametri
     *
     * @param params      Parametri push
     * @param recipientId Id del destinatario
     * @param message     Testo del messaggio
     * @return Il messaggio inviato
     * @throws Exception Raise in caso di errore
     */
    public static ChatMessage send(PushParams params, long recipientId, String message) throws Exception {
        Map<String, String> body = new HashMap<>();
        // The key must match the back-end field name exactly.
        body.put("Messaggio", message);
        return PushService.instance(params.getApiHost())
                .sendChatMessage(params.getAuthCookie(), params.getEventId(), params.getUserId(), recipientId, body)
                .execute()
                .body();
    }
}
