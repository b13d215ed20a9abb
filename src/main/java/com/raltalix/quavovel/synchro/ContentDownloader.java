/*
 * Downloads event data through one query call with three kinds: the client's event list, the
 * current event and its content. readEvento saves the event, stores its push keys and client id in
 * preferences, and sets ID_CLIENTE. readParametriEvento then queries with that ID_CLIENTE, writes
 * the content file, replaces the stored users and reloads the content.
 */
package com.raltalix.quavovel.synchro;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.raltalix.quavovel.Preferences;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.application.services.ServiceResponse;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.domain.models.EvtUserMinimal;
import com.raltalix.quavovel.domain.models.QuavovelQuery;
import com.raltalix.quavovel.domain.models.QuavovelQueryResult;
import com.raltalix.quavovel.domain.services.EvtUserMinimalService;
import com.raltalix.quavovel.repositories.EventoRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Scarica dal server la lista eventi, l'evento corrente e i suoi contenuti.
 */
public class ContentDownloader {

    /**
     * Sends the query with the stored auth cookie and the current event id. Data is returned only
     * when the HTTP status is 2xx and Success is true; otherwise this throws with the status code,
     * the server message or Empty response.
     */
    private static QuavovelQueryResult executeQuery(Context ctx, String query, long idCliente) throws Exception {
        Quavovel quavovel = (Quavovel) ctx.getApplicationContext();
        QuavovelQuery q = new QuavovelQuery();
        q.Query = query;
        q.IdCliente = idCliente;

        Response<ServiceResponse<QuavovelQueryResult>> resp = ServiceFactory.getService()
                .executeQuery(Preferences.instance(ctx).authCookie(), quavovel.getApplicationData().ID_EVENTO(), q)
                .execute();
        if (!resp.isSuccessful()) {
            throw new Exception("HTTP " + resp.code());
        }
        ServiceResponse<QuavovelQueryResult> body = resp.body();
        if (body == null || !body.Success) {
            throw new Exception(body != null ? body.Message : "Empty response");
        }
        return body.Data;
    }

    /**
     * The events of a client, as a mutable list.
     */
    public static List<Evento> readEventi(long idCliente, Context ctx) throws Exception {
        QuavovelQueryResult result = executeQuery(ctx, "EVENTI", idCliente);
        List<Evento> eventi = new ArrayList<>();
        // A null result or list yields an empty list rather than an error.
        if (result != null && result.Eventi != null) {
            eventi.addAll(result.Eventi);
        }
        return eventi;
    }

    /**
     * Downloads the current event, stores it in the database and keeps its push keys and client id.
     */
    public static Evento readEvento(Context ctx) throws Exception {
        ApplicationData_V2 data = ((Quavovel) ctx.getApplicationContext()).getApplicationData();
        QuavovelQueryResult result = executeQuery(ctx, "EVENTO", data.ID_CLIENTE());
        // Unlike readEventi, a missing event is an error.
        if (result == null || result.Evento == null) {
            throw new Exception("Evento " + data.ID_EVENTO() + " not found");
        }
        Evento evento = result.Evento;
        // The event is saved before the preferences are written, so a failure there still leaves
        // it stored.
        EventoRepository.instance(ctx).save(evento);

        Preferences prefs = Preferences.instance(ctx);
        prefs.pushProviderAppKey(evento.getOneSignalAppKey());
        prefs.pushProviderRESTKey(evento.getOneSignalRESTKey());
        prefs.customerId(evento.getIdCliente());
        // The in-memory client id follows the event, which changes the client used by later
        // CONTENUTI queries.
        data.ID_CLIENTE(evento.getIdCliente());
        return evento;
    }

    /**
     * Downloads the current event's content: writes contenuti.json and stores its users.
     */
    public static void readParametriEvento(Context ctx) throws Exception {
        Quavovel quavovel = (Quavovel) ctx.getApplicationContext();
        ApplicationData_V2 data = quavovel.getApplicationData();
        QuavovelQueryResult result = executeQuery(ctx, "CONTENUTI", data.ID_CLIENTE());
        if (result == null || result.Contenuti == null) {
            throw new Exception("Contenuti of " + data.ID_EVENTO() + " not found");
        }
        JsonObject contenuti = result.Contenuti;

        File file = data.getContenutiFile(data.ID_EVENTO());
        // The parent folders are created first so the write does not fail when they do not exist
        // yet.
        file.getParentFile().mkdirs();
        IoUtils.writeText(file, contenuti.toString());

        List<EvtUserMinimal> utenti = new ArrayList<>();
        // Without a Utenti array the list stays empty, and saveAll then leaves the users table
        // empty.
        if (contenuti.has("Utenti") && contenuti.get("Utenti").isJsonArray()) {
            utenti = ServiceFactory.getGsonConvert().fromJson(contenuti.get("Utenti"),
                    new TypeToken<List<EvtUserMinimal>>() {
                    }.getType());
        }
        // Replaces the whole users table in one transaction.
        quavovel.getService(EvtUserMinimalService.class).saveAll(utenti);

        // Reloading runs only after both the file and the users have been written.
        data.reloadContenuti();
    }
}
