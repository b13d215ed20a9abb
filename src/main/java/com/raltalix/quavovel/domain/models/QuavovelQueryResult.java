package com.raltalix.quavovel.domain.models;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Risultato di una QuavovelQuery; è valorizzato il campo della query eseguita.
 */
public class QuavovelQueryResult {
    public List<Evento> Eventi;
    public Evento Evento;
    /**
     * Contenuti is kept as raw JSON because it is written to contenuti.json as it is.
     */
    public JsonObject Contenuti;
}
