/*
 * Stores each event as JSON text in the evento table, keyed by event id, and reads the lowest-id
 * event back through the application's database helper.
 */
package com.raltalix.quavovel.repositories;

import android.content.Context;
import android.database.Cursor;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.domain.models.Evento;

/**
 * Evento salvato nel database locale (tabella evento: id, json).
 */
public class EventoRepository {

    private final Quavovel quavovel;

    private EventoRepository(Quavovel quavovel) {
        this.quavovel = quavovel;
    }

    /**
     * Each call builds a new instance bound to the application context, so any Context can be
     * passed.
     */
    public static EventoRepository instance(Context ctx) {
        return new EventoRepository((Quavovel) ctx.getApplicationContext());
    }

    /**
     * The first stored event, or null when there is none.
     */
    public Evento getFirstOrDefault() {
        Cursor cursor = quavovel.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT json FROM evento ORDER BY id LIMIT 1", null);
        try {
            if (cursor.moveToFirst()) {
                return ServiceFactory.getGsonConvert().fromJson(cursor.getString(0), Evento.class);
            }
            return null;
        } finally {
            // The cursor is closed on every path, including a JSON parse failure.
            cursor.close();
        }
    }

    public void save(Evento evento) {
        // INSERT OR REPLACE keyed on id overwrites an earlier copy of the same event instead of
        // failing.
        quavovel.getDbHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO evento (id, json) VALUES (?, ?)",
                new Object[]{evento.getId(), ServiceFactory.getGsonConvert().toJson(evento)});
    }
}
