package com.garvezo.pushnotifications.dto;

/**
 * Conteggi dei messaggi non letti
 */
public class MessagesCount {
    /**
     * Push messages non letti
     */
    public long messages;
    /**
     * Messaggi di chat non letti
     */
    public long chats;
    /**
     * Totale non letti
     */
    public long total;
}
