package com.raltalix.quavovel.domain.models;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Utente dell'evento in forma ridotta, salvato nel database locale.
 */
@DatabaseTable(tableName = "evt_user_minimal")
public class EvtUserMinimal extends EvtUserSuper {
}
