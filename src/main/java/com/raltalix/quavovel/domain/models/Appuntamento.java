/*
 * Read-only agenda appointment whose date and time are exposed as a Calendar.
 */
package com.raltalix.quavovel.domain.models;

import java.util.Calendar;
import java.util.Date;

/**
 * Appuntamento (sessione) dell'agenda.
 */
public class Appuntamento extends DomainModel {

    private long Id;
    private long IdTipoOggetto;
    private String Titolo;
    private String Testo;
    private String Dettaglio;
    private Date DataOra;

    public long getId() {
        return Id;
    }

    public long getIdTipoOggetto() {
        return IdTipoOggetto;
    }

    public String getTitolo() {
        return Titolo;
    }

    public String getTesto() {
        return Testo;
    }

    public String getDettaglio() {
        return Dettaglio;
    }

    /**
     * Builds a fresh Calendar in the default time zone and locale on each call, so changing the
     * returned value leaves DataOra untouched.
     */
    public Calendar getDataOra() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DataOra);
        return calendar;
    }
}
