package com.raltalix.quavovel.application.services;

/**
 * Risposta comune del server: esito, dati e messaggio.
 */
public class ServiceResponse<T> {
    /**
     * Callers treat false as failure and then report Message rather than Data.
     */
    public boolean Success;
    public T Data;
    public String Message;
}
