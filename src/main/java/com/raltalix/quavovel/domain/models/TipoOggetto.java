package com.raltalix.quavovel.domain.models;

import java.util.List;
import java.util.Map;

/**
 * Tipo di oggetto con i suoi oggetti (mappe campo -> valore, con attributi "campo@@attr").
 */
public class TipoOggetto extends DomainModel {

    private long IdTipoOggetto;
    private String NomeTipoOggetto;
    private boolean Rating;
    private List<Map<String, Object>> Oggetti;

    public long getIdTipoOggetto() {
        return IdTipoOggetto;
    }

    public String getNomeTipoOggetto() {
        return NomeTipoOggetto;
    }

    public boolean isRating() {
        return Rating;
    }

    public List<Map<String, Object>> getOggetti() {
        return Oggetti;
    }
}
