/*
 * Usage statistic that, when built, records the event, user and device ids and the current time,
 * to be sent to the server in groups.
 */
package com.raltalix.quavovel.domain.models;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.ui.components.StatsManager;

import java.util.Date;

/**
 * Statistica d'uso, inviata al server a gruppi.
 */
public class Statistica extends DomainModel {

    private long IdEvento;
    private long IdEvtUser;
    private String UDID;
    private long IdOggetto;
    private String Tipo;
    private long IdOggettoPadre;
    private String TipoPadre;
    private Date DataOra;

    /**
     * Both StatsType values are stored through name(), so tipo and tipoPadre must be non-null; the
     * event and user ids are those current at construction.
     */
    public Statistica(Quavovel app, long idOggetto, StatsManager.StatsType tipo, long idOggettoPadre, StatsManager.StatsType tipoPadre) {
        IdEvento = app.getApplicationData().ID_EVENTO();
        IdEvtUser = app.getApplicationData().ID_USER();
        UDID = Utility.getDeviceId(app);
        IdOggetto = idOggetto;
        Tipo = tipo.name();
        IdOggettoPadre = idOggettoPadre;
        TipoPadre = tipoPadre.name();
        DataOra = new Date();
    }
}
