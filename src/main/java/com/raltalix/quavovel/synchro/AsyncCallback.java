package com.raltalix.quavovel.synchro;

/**
 * Esito di un'operazione asincrona dell'app.
 */
public interface AsyncCallback<T> {

    /**
     * Exactly one of done or error is called for each operation, as AmazonS3Gateway does.
     */
    void done(T result);

    void error(Exception e);
}
