package com.raltalix.quavovel.domain.models;

import java.util.Date;

/**
 * Scambio di biglietti da visita tra due utenti.
 */
public class ScambioBiglietti extends DomainModel {

    /**
     * Private fields with no accessors can only be reached by reflection, e.g. by Gson.
     */
    private long Id;
    private long IdEvtUser;
    private long IdEvtUserLetto;
    private Date DataOra;
}
