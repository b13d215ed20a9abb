/*
 * Links a user to an agenda session by id and has no accessors.
 */
package com.raltalix.quavovel.domain.models;

/**
 * Sessione nell'agenda personale dell'utente.
 */
public class EvtUserAgenda extends DomainModel {

    private long Id;
    private long IdEvtUser;
    private long IdAgenda;
}
