/*
 * A user's vote on an appointment, stamped with the event, user and device ids and the creation
 * time.
 */
package com.raltalix.quavovel.domain.models;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.Utility;

import java.util.Date;

/**
 * Valutazione di un appuntamento da parte dell'utente.
 */
public class Valutazione extends DomainModel {

    private long IdEvento;
    private long IdEvtUser;
    private String UDID;
    private long IdAppuntamento;
    private int Voto;
    private Date DataOra;

    /**
     * voto is stored as given, with no range check here.
     */
    public Valutazione(Quavovel app, long idAppuntamento, int voto) {
        IdEvento = app.getApplicationData().ID_EVENTO();
        IdEvtUser = app.getApplicationData().ID_USER();
        UDID = Utility.getDeviceId(app);
        IdAppuntamento = idAppuntamento;
        Voto = voto;
        DataOra = new Date();
    }
}
