/*
 * Home-screen function of an event, with title, type, object type id, id list and URL, filled by
 * deserialization and exposed only through getters.
 */
package com.raltalix.quavovel.domain.models;

/**
 * Funzione (icona) della home dell'evento.
 */
public class Funzione extends DomainModel {

    private String Titolo;
    private String Tipo;
    private long IdTipoOggetto;
    private String IdList;
    private String Url;

    public String getTitolo() {
        return Titolo;
    }

    public String getTipo() {
        return Tipo;
    }

    public long getIdTipoOggetto() {
        return IdTipoOggetto;
    }

    public String getIdList() {
        return IdList;
    }

    public String getUrl() {
        return Url;
    }
}
