package com.raltalix.quavovel.domain.models;

/**
 * Interrogazione per ExportJson: Query è "EVENTI", "EVENTO" o "CONTENUTI".
 */
public class QuavovelQuery {
    /**
     * This object is the request body, so the field names are the JSON keys the server receives.
     */
    public String Query;
    public long IdCliente;
}
