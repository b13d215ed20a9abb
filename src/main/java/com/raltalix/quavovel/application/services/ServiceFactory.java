/*
 * Builds Retrofit clients bound to service interfaces. Each call creates a new OkHttpClient
 * through getHttpClient and a Gson converter, then binds a base URL to the requested interface.
 * getService falls back to BASE_URL when given no URL, and getServiceForUserSave serializes
 * EvtUser with a custom adapter. getApiService and createInstance use the converter from
 * getGsonConvert.
 */
package com.raltalix.quavovel.application.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.domain.models.EvtUser;
import com.raltalix.quavovel.serializer.JsonDateSerializer;

import java.lang.reflect.Type;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Classe factory statica che si occupa di generare le connessioni al servizio
 */
public class ServiceFactory {
    /**
     * A local timestamp with no zone or milliseconds. Gson both formats and parses Date fields
     * with this pattern.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String API_URL = ApplicationData_V2.BASE_URL;

    public static QuavovelService getService() {
        // The empty string makes the overload below use API_URL.
        return getService("");
    }

    public static QuavovelService getService(String baseUrl) {
        OkHttpClient client = getHttpClient();
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

        // A null or empty value selects API_URL. Retrofit rejects a base URL whose path does not
        // end with "/".
        if (baseUrl == null || baseUrl.isEmpty()) baseUrl = API_URL;

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(QuavovelService.class);

    }

    public static QuavovelService getServiceForUserSave() {
        OkHttpClient client = getHttpClient();
        // The EvtUserAdapter registration makes EvtUser bodies, such as the one saveUser sends,
        // come out of EvtUser.toJson instead of Gson's field reflection.
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).registerTypeAdapter(EvtUser.class, new EvtUserAdapter()).create();

        return new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(QuavovelService.class);
    }

    /**
     * Targets QUAVOVEL_API_URL and uses the default date format from getGsonConvert().
     */
    public static QuavovelApiService getApiService() {
        OkHttpClient client = getHttpClient();
        Gson gson = getGsonConvert();

        return new Retrofit.Builder()
                .baseUrl(ApplicationData_V2.QUAVOVEL_API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(QuavovelApiService.class);
    }

    /**
     * Works for any Retrofit interface. Unlike getService, baseUrl has no fallback here and must
     * be a valid URL.
     */
    public static <T> T createInstance(Class<T> type, String baseUrl) {

        OkHttpClient client = getHttpClient();
        Gson gson = getGsonConvert();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
                .create(type);
    }

    public static class EvtUserAdapter implements JsonSerializer<EvtUser> {

        @Override

        public JsonElement serialize(EvtUser src, Type typeOfSrc, JsonSerializationContext context) {
            // The JSON field names and values come entirely from EvtUser.toJson.
            return src.toJson();
        }
    }

    public static Gson getGsonConvert() {
        return getGsonConvert(false);
    }

    /**
     * With true, Date values go through JsonDateSerializer and no date format is set. With false,
     * DATE_FORMAT is used.
     */
    public static Gson getGsonConvert(boolean useJsonDateSerializer) {
        if (useJsonDateSerializer)
            return new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer()).create();
        else
            return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    }

    /**
     * Returns null if building the client throws.
     */
    public static OkHttpClient getHttpClient() {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                            public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Only the connect timeout is set, to 60 minutes. Read and write timeouts keep the
            // OkHttp defaults.
            return new OkHttpClient.Builder().connectTimeout(60, TimeUnit.MINUTES).build();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
