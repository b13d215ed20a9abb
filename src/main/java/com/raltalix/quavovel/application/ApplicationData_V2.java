/*
 * Holds the app's in-memory state: the client, event and user ids, the loaded event, the cached
 * event list, and the current event's content read from a per-event JSON file. contenuti() parses
 * that file lazily and keeps the result until the event id changes or reloadContenuti clears it.
 * While loading, it normalizes each object's map so numbers, dates and objType are ready for the
 * screens. The content lookups go through contenuti() and return empty lists, null or false when
 * nothing is loaded. Only the user id is restored from preferences in the constructor; the client
 * and event ids start at 0.
 */
package com.raltalix.quavovel.application;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.raltalix.quavovel.Preferences;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.domain.models.Appuntamento;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.domain.models.FsEntry;
import com.raltalix.quavovel.domain.models.Funzione;
import com.raltalix.quavovel.domain.models.SessioneCheckin;
import com.raltalix.quavovel.domain.models.TipoOggetto;
import com.raltalix.quavovel.synchro.IoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stato dell'applicazione: id correnti, evento, lista eventi e contenuti dell'evento.
 */
public class ApplicationData_V2 {

    /**
     * Read from the "quavovel.baseUrl" system property, with a built-in default. QUAVOVEL_API_URL
     * is derived once at class initialization, so a later change to BASE_URL does not reach it.
     */
    public static String BASE_URL = System.getProperty("quavovel.baseUrl", "http://127.0.0.1:18434/");
    public static String QUAVOVEL_API_URL = BASE_URL + "api/v2/";

    public static final String CONTENUTI_FILE = "contenuti.json";
    public static final String EVENTI_FILE = "eventi.json";

    /**
     * Must be set before any cache access, since the event list and content file paths are built
     * under it.
     */
    public String FILES_DIR;
    public String LINGUA;
    public String APP_FULL_VERSION;
    public boolean DEBUG = false;

    private final Quavovel quavovel;
    private long idCliente;
    private long idEvento;
    private long idUser;
    private Evento evento;
    private List<Evento> eventi;

    // Contenuti in cache, validi per l'evento contenutiIdEvento
    private Contenuti contenuti;
    /**
     * The event id the cached content was read for; a mismatch with ID_EVENTO() forces a reread.
     */
    private long contenutiIdEvento;

    /**
     * Shape of the event's "Contenuti" JSON; Utenti are kept in the database instead.
     */
    private static class Contenuti {
        /**
         * Field names match the JSON keys, because Gson maps fields by name by default.
         */
        List<Funzione> Funzioni;
        List<TipoOggetto> TipiOggetto;
        List<Appuntamento> Agenda;
        List<SessioneCheckin> SessioniCheckin;
        List<FsEntry> Repository;
    }

    public ApplicationData_V2(Quavovel quavovel) {
        this.quavovel = quavovel;
        // Only the user id is restored here; the event id stays 0 until one of the ID_EVENTO
        // setters runs.
        this.idUser = quavovel.getPrefHelper().userId();
    }

    // region Id

    public long ID_CLIENTE() {
        return idCliente;
    }

    public void ID_CLIENTE(long id) {
        idCliente = id;
    }

    public long ID_EVENTO() {
        return idEvento;
    }

    /**
     * Sets memory only, unlike the overload below, which also persists the id.
     */
    public void ID_EVENTO(long id) {
        idEvento = id;
    }

    /**
     * Imposta l'evento corrente e lo salva nelle preferenze.
     */
    public void ID_EVENTO(Context ctx, long id) {
        idEvento = id;
        Preferences.instance(ctx).eventId(id);
    }

    public long ID_USER() {
        return idUser;
    }

    /**
     * Imposta l'utente corrente e lo salva nelle preferenze (0 = nessun utente).
     */
    public void ID_USER(Context ctx, long id) {
        idUser = id;
        Preferences.instance(ctx).userId(id);
    }

    // endregion

    // region Evento

    public Evento evento() {
        return evento;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    /**
     * The list in memory, else the cached file, else an empty list.
     */
    public List<Evento> getEventi(Context ctx) {
        // The file is read only while the list is null. A successful read, or setEventi, stops
        // further reads, and a failed parse leaves null so the next call tries again.
        if (eventi == null) {
            File file = new File(FILES_DIR, EVENTI_FILE);
            if (file.exists()) {
                try {
                    eventi = ServiceFactory.getGsonConvert().fromJson(IoUtils.readText(file), new TypeToken<List<Evento>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The empty fallback is a new list on each call and is not kept.
        return eventi != null ? eventi : new ArrayList<Evento>();
    }

    /**
     * Keeps the list in memory and writes it to the cache file.
     */
    public void setEventi(List<Evento> eventi) {
        this.eventi = eventi;
        // A write failure is only logged, and the in-memory list is kept anyway.
        try {
            IoUtils.writeText(new File(FILES_DIR, EVENTI_FILE), ServiceFactory.getGsonConvert().toJson(eventi));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Contenuti

    public File getContenutiFile(long idEvento) {
        return new File(new File(FILES_DIR, String.valueOf(idEvento)), CONTENUTI_FILE);
    }

    public boolean hasContenuti() {
        // Checks only that the file exists; it is not parsed here.
        return getContenutiFile(ID_EVENTO()).exists();
    }

    /**
     * Drops the cached content, so the next access reads the file again.
     */
    public synchronized void reloadContenuti() {
        contenuti = null;
    }

    /**
     * Content of the current event, read from its file on first use; null when there is none.
     */
    private synchronized Contenuti contenuti() {
        // Synchronized on the same object as reloadContenuti, so a reload cannot interleave with a
        // read.
        long id = ID_EVENTO();
        if (contenuti != null && contenutiIdEvento == id) {
            return contenuti;
        }
        // Cleared before reading, so a missing or unreadable file returns null instead of another
        // event's content.
        contenuti = null;
        File file = getContenutiFile(id);
        if (!file.exists()) {
            return null;
        }
        try {
            // Gson returns null for empty text, which leaves contenuti null.
            Contenuti c = ServiceFactory.getGsonConvert().fromJson(IoUtils.readText(file), Contenuti.class);
            if (c != null && c.TipiOggetto != null) {
                for (TipoOggetto tipo : c.TipiOggetto) {
                    if (tipo.getOggetti() != null) {
                        for (Map<String, Object> oggetto : tipo.getOggetti()) {
                            normalize(oggetto);
                        }
                    }
                }
            }
            contenuti = c;
            // The event id is recorded only after a successful parse, so a failed parse is retried
            // on the next call.
            contenutiIdEvento = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contenuti;
    }

    /**
     * Interi da Double a Long, campi "@@type" DATA a Date, e "objType" = "Oggetto".
     */
    private static void normalize(Map<String, Object> oggetto) {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(ServiceFactory.DATE_FORMAT);
        // Iterates over a copy of the keys, so the map can be written while looping.
        for (String key : new ArrayList<String>(oggetto.keySet())) {
            Object value = oggetto.get(key);
            if (value instanceof Double) {
                double d = (Double) value;
                // Whole finite values become Long, for example 5.0 becomes 5L, while 2.5 and NaN
                // stay Double. The infinity check is needed because rint(Infinity) equals
                // Infinity.
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    oggetto.put(key, (long) d);
                }
            }
        }
        for (String key : new ArrayList<String>(oggetto.keySet())) {
            // A key such as "Start@@type" set to "DATA" names the field "Start", the text before
            // the first "@@"; only a String value in that field is parsed.
            if (key.endsWith("@@type") && "DATA".equals(oggetto.get(key))) {
                String field = key.substring(0, key.indexOf("@@"));
                Object value = oggetto.get(field);
                if (value instanceof String) {
                    try {
                        // A parse failure is logged, and the field keeps its string.
                        oggetto.put(field, sdf.parse((String) value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set on every object, replacing any objType value already present.
        oggetto.put("objType", "Oggetto");
    }

    public List<Funzione> getFunzioni() {
        Contenuti c = contenuti();
        if (c == null || c.Funzioni == null) {
            return new ArrayList<Funzione>();
        }
        // Returns the cached list itself, so callers that change it change the cache.
        return c.Funzioni;
    }

    public TipoOggetto findTipoOggetto(long idTipoOggetto) {
        Contenuti c = contenuti();
        if (c == null || c.TipiOggetto == null) {
            return null;
        }
        for (TipoOggetto tipo : c.TipiOggetto) {
            // The first type with a matching id wins.
            if (tipo.getIdTipoOggetto() == idTipoOggetto) {
                return tipo;
            }
        }
        return null;
    }

    /**
     * All objects of all object types.
     */
    public List<Map<String, Object>> getOggetti() {
        List<Map<String, Object>> rv = new ArrayList<Map<String, Object>>();
        Contenuti c = contenuti();
        if (c == null || c.TipiOggetto == null) {
            return rv;
        }
        for (TipoOggetto tipo : c.TipiOggetto) {
            if (tipo.getOggetti() != null) {
                // The maps are the cached ones, not copies, so edits by callers reach the cache.
                rv.addAll(tipo.getOggetti());
            }
        }
        return rv;
    }

    public Map<String, Object> findOggetto(long id) {
        for (Map<String, Object> oggetto : getOggetti()) {
            Object value = oggetto.get("Id");
            // Compared as a Number, so a Long from normalize or any other numeric Id matches. The
            // first match wins, and each call scans every object.
            if (value instanceof Number && ((Number) value).longValue() == id) {
                return oggetto;
            }
        }
        return null;
    }

    /**
     * The repository entries, or null when the event has none.
     */
    public List<FsEntry> getRepository() {
        Contenuti c = contenuti();
        // An empty repository is also reported as null, so callers test only for null.
        if (c == null || c.Repository == null || c.Repository.isEmpty()) {
            return null;
        }
        return c.Repository;
    }

    public List<FsEntry> findFsEntry(String nodeId) {
        List<FsEntry> rv = new ArrayList<FsEntry>();
        List<FsEntry> repository = getRepository();
        if (repository == null) {
            return rv;
        }
        for (FsEntry entry : repository) {
            // nodeId must not be null, or equals throws; entries whose node id is null never
            // match.
            if (nodeId.equals(entry.getNodeId())) {
                rv.add(entry);
            }
        }
        return rv;
    }

    private List<Appuntamento> getAgenda() {
        Contenuti c = contenuti();
        if (c == null || c.Agenda == null) {
            return new ArrayList<Appuntamento>();
        }
        return c.Agenda;
    }

    /**
     * The appointments of one object type, or all of them when idTipoOggetto is 0.
     */
    public List<Appuntamento> findAllAppuntamenti(long idTipoOggetto) {
        if (idTipoOggetto == 0) {
            // A copy, so in both branches the caller owns the returned list.
            return new ArrayList<Appuntamento>(getAgenda());
        }
        return findAgenda(idTipoOggetto);
    }

    public List<Appuntamento> findAgenda(long idTipoOggetto) {
        List<Appuntamento> rv = new ArrayList<Appuntamento>();
        for (Appuntamento a : getAgenda()) {
            if (a.getIdTipoOggetto() == idTipoOggetto) {
                rv.add(a);
            }
        }
        return rv;
    }

    public Appuntamento findAppuntamentoInAgenda(long id) {
        for (Appuntamento a : getAgenda()) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * Only the active sessions; an empty list when there are none.
     */
    public List<SessioneCheckin> getSessioniAttiveCheckinBeacon() {
        List<SessioneCheckin> rv = new ArrayList<SessioneCheckin>();
        Contenuti c = contenuti();
        if (c == null || c.SessioniCheckin == null) {
            return rv;
        }
        for (SessioneCheckin s : c.SessioniCheckin) {
            // Only sessions reporting themselves active are kept.
            if (s.isAttiva()) {
                rv.add(s);
            }
        }
        return rv;
    }

    /**
     * True when the current user is among the session's checked-in users.
     */
    public boolean isBeaconLogged(long idSessione) {
        Contenuti c = contenuti();
        if (c == null || c.SessioniCheckin == null) {
            return false;
        }
        for (SessioneCheckin s : c.SessioniCheckin) {
            if (s.getId() == idSessione) {
                // The first session with that id decides; the result is false when it has no user
                // list or the current user id is not in it.
                return s.getUtenti() != null && s.getUtenti().contains(ID_USER());
            }
        }
        return false;
    }

    // endregion
}
