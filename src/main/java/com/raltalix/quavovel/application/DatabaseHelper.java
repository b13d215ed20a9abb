/*
 * Owns the local SQLite database of the current event, one file per event id, holding an
 * ORMLite-mapped EvtUserMinimal table and a raw evento table of id and JSON text. onCreate builds
 * both tables, while onUpgrade and dropAllTables drop them through dropTables and rebuild them
 * with onCreate, so stored rows do not survive either path.
 */
package com.raltalix.quavovel.application;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.domain.models.EvtUserMinimal;

import java.sql.SQLException;

/**
 * Database locale dell'evento corrente ("quavovel_<idEvento>.db").
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Quavovel quavovel) {
        // The file name embeds ID_EVENTO as read at construction, e.g. event 42 gives
        // quavovel_42.db, so each event keeps its own database.
        super(quavovel, "quavovel_" + quavovel.getApplicationData().ID_EVENTO() + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, EvtUserMinimal.class);
            db.execSQL("CREATE TABLE IF NOT EXISTS evento (id INTEGER PRIMARY KEY, json TEXT)");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A version change discards all rows rather than migrating them.
        dropTables(db, connectionSource);
        onCreate(db, connectionSource);
    }

    /**
     * Svuota il database: elimina e ricrea tutte le tabelle.
     */
    public void dropAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        dropTables(db, connectionSource);
        onCreate(db, connectionSource);
    }

    private void dropTables(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Errors here are only printed, so the evento table is still dropped afterwards.
            TableUtils.dropTable(connectionSource, EvtUserMinimal.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.execSQL("DROP TABLE IF EXISTS evento");
    }
}
