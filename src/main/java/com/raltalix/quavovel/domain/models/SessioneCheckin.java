/*
 * Check-in session with its name, active flag and the ids of the registered users.
 */
package com.raltalix.quavovel.domain.models;

import java.util.List;

/**
 * Sessione di check-in con gli utenti registrati.
 */
public class SessioneCheckin extends DomainModel {

    private long Id;
    private String Nome;
    private boolean Attiva;
    private List<Long> Utenti;

    public long getId() {
        return Id;
    }

    public String getNome() {
        return Nome;
    }

    public boolean isAttiva() {
        return Attiva;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this session.
     */
    public List<Long> getUtenti() {
        return Utenti;
    }
}
