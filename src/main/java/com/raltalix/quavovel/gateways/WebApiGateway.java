/*
 * Builds Basic credentials and sends authenticated POSTs through the Retrofit API service, then
 * converts the JSON reply with the shared Gson into the type requested by the caller.
 */
package com.raltalix.quavovel.gateways;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.raltalix.quavovel.application.services.ServiceFactory;

import retrofit2.Response;

/**
 * Chiamate autenticate (Basic) alla web API.
 */
public class WebApiGateway {

    /**
     * Joins the keys with a colon and Base64-encodes the UTF-8 bytes with no line breaks, e.g.
     * keys a and b give a:b and then YTpi.
     */
    public static String getBasicAuthKey(String appKey, String clientKey) {
        try {
            return Base64.encodeToString((appKey + ":" + clientKey).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * POSTs body to QUAVOVEL_API_URL + path and converts the reply; throws on a non-2xx reply.
     */
    public static <T> T post(Context ctx, String basicAuth, String path, Object body, TypeToken<T> type) throws Exception {
        Response<JsonElement> resp = ServiceFactory.getApiService().post("Basic " + basicAuth, path, body).execute();
        if (!resp.isSuccessful()) {
            // When the reply has an error body, its text is added to the message.
            throw new Exception("HTTP " + resp.code() + ": " + (resp.errorBody() != null ? resp.errorBody().string() : ""));
        }
        return ServiceFactory.getGsonConvert().fromJson(resp.body(), type.getType());
    }
}
