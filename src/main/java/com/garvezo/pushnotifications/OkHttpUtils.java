package com.garvezo.pushnotifications;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Chiamate HTTP GET/PUT con header personalizzati (API REST del provider push)
 */
public class OkHttpUtils {
    /**
     * Client condiviso, sostituibile (es. nei test)
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * Body type for httpPut; the charset tells the server the JSON text is UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Esegue una GET
     *
     * @param headers Header della richiesta
     * @param url     Url da chiamare
     * @return La risposta, null in caso di errore di rete
     */
    public static Response httpGet(Map<String, String> headers, String url) {
        Request.Builder builder = new Request.Builder().url(url).get();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value with the same name, so each map key yields
            // exactly one header.
            builder.header(header.getKey(), header.getValue());
        }
        try {
            // execute() blocks the calling thread, and the caller owns the returned Response and
            // its body.
            return client.newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures come back as null here, whereas httpPut throws them.
            return null;
        }
    }

    /**
     * Esegue una PUT con body JSON
     *
     * @param headers Header della richiesta
     * @param url     Url da chiamare
     * @param body    Body JSON
     * @return La risposta
     * @throws IOException in caso di errore di rete
     */
    public static Response httpPut(Map<String, String> headers, String url, JSONObject body) throws IOException {
        // The JSONObject is turned into text now, so later changes to body don't reach the
        // request.
        Request.Builder builder = new Request.Builder().url(url).put(RequestBody.create(JSON, body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return client.newCall(builder.build()).execute();
    }
}
