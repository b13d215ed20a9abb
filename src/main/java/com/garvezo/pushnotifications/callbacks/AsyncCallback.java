package com.garvezo.pushnotifications.callbacks;

/**
 * Callback di risultato/errore delle chiamate asincrone del provider push
 *
 * @param <T> Tipo del risultato
 */
public interface AsyncCallback<T> {
    /**
     * @param result Risultato del task
     */
    void notifyComplete(T result);

    /**
     * @param e Errore del task
     */
    void notifyError(Exception e);
}
