package com.raltalix.quavovel.domain.models;

/**
 * Funzione (icona) della home dell'evento.
 */
public class Funzione extends DomainModel {

    private long Id;
    private String Titolo;
    private String Tipo;
    private long IdTipoOggetto;
    private String IdList;
    private String Url;
    private int Ordine;

    public long getId() {
        return Id;
    }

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

    public int getOrdine() {
        return Ordine;
    }
}
