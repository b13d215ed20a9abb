package com.raltalix.quavovel.application.services;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.raltalix.quavovel.domain.models.QuavovelQuery;
import com.raltalix.quavovel.domain.models.QuavovelQueryResult;
import com.raltalix.quavovel.domain.models.EvtUser;
import com.raltalix.quavovel.domain.models.EvtUserAgenda;
import com.raltalix.quavovel.domain.models.EvtUserMinimal;
import com.raltalix.quavovel.domain.models.ScambioBiglietti;
import com.raltalix.quavovel.domain.models.Statistica;
import com.raltalix.quavovel.domain.models.Valutazione;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interfaccia di servizio JSON
 */
public interface QuavovelService {

    /**
     * Authentication of a user on a given event using username and password
     * @param idEvento the id of the event in question
     * @param username the user name to login with
     * @param password the password for the user in question
     * @param udid the device UDID
     * @return the response containing the EvtUser object
     */
    @FormUrlEncoded
    @POST("Auth.ashx?V=5")
    Call<ServiceResponse<EvtUser>> authenticateUser(@Header("Cookie") String fakeCookie, @Query("IDEvento") long idEvento, @Field("user") String username, @Field("password") String password, @Query("UDID") String udid);

    /**
     * Sends collected rates to server
     * @param rates a list of rates
     */
    @POST("/api/setRatings.ashx")
    Call<Object> sendRates(@Header("Cookie") String cookie, @Body List<Valutazione> rates);

    /**
     * Sends collected statistics to server
     * @param stats a list of statistics
     */
    @POST("/api/setStatistiche.ashx")
    Call<Object> sendStats(@Header("Cookie") String cookie, @Body List<Statistica> stats);

    /**
     * @param idEvento the event id
     * @param idUtente the user id
     * @return a JSON with user info and extra attributes
     */
    @GET("/api/EvtUtenti.ashx?m=get")
    Call<ServiceResponse<EvtUser>> getUser(@Header("Cookie") String cookie, @Query("ID_U") String idUtente, @Query("ID_E") long idEvento);

    /**
     * @param evtUser the user in JSON
     */
    @POST("/api/EvtUtenti.ashx?UPDATE=1&m=save")
    Call<ServiceResponse<EvtUser>> saveUser(@Header("Cookie") String cookie, @Body EvtUser evtUser);

    /**
     * @param data the user's extra parameters
     */
    @POST("/api/EvtUtenti.ashx?UPDATE=1&m=saveExtraParameters")
    Call<ServiceResponse<EvtUser>> saveUserExtra(@Header("Cookie") String cookie, @Body LinkedTreeMap data);

    /**
     * @param idEvento the event id
     * @param evtUserId the user id
     * @return a JSON map with the user's bookmarks
     */
    @GET("/ExpEvtUserBookmark.ashx?action=list")
    Call<LinkedTreeMap> getBookmarks(@Header("Cookie") String cookie, @Query("IdEvento") long idEvento, @Query("IdEvtUser") long evtUserId);

    /**
     * Sends user's favorite sessions to server
     * @param idEvento event id
     * @param evtUserId evtUser id
     * @param bookmarks list with user's bookmarked sessions
     * @return the user bookmarks saved on the server
     */
    @POST("/ExpEvtUserBookmark.ashx?action=update")
    Call<LinkedTreeMap> sendBookmarks(@Header("Cookie") String cookie, @Query("IdEvento") long idEvento, @Query("IdEvtUser") long evtUserId, @Body List<Map<String, Object>> bookmarks);

    /**
     * Invia al server il contatto di un partecipante
     *
     * @param contact Biglietto JSON del contatto
     * @return l'esito della registrazione del contatto da parte del server, in JSON
     */
    @POST("Leads/Handle.ashx?m=Add")
    Call<ServiceResponse<MyContactSendResponse>> sendContact(@Header("Cookie") String cookie, @Body LinkedTreeMap contact);

    /**
     * Elimina un contatto
     */
    @POST("Leads/Handle.ashx?m=Delete")
    Call<ServiceResponse<Boolean>> deleteContact(@Header("Cookie") String cookie, @Body LinkedTreeMap contact);

    /**
     * Runs a QuavovelQuery for one event. Paths without a leading slash resolve against the base
     * URL's path, while those with one resolve from the host root.
     */
    @POST("ExportJson.ashx")
    Call<ServiceResponse<QuavovelQueryResult>> executeQuery(@Header("Cookie") String cookie, @Query("IdEvento") long idEvento, @Body QuavovelQuery query);

    /**
     * Imposta una sessione nella propria agenda
     *
     * @param eventUserAgenda Sessione da salvare nell'agenda dell'utente
     * @return La sessione salvata
     */
    @POST("/api/EvtUserMyAgenda.ashx?m=save")
    Call<EvtUserAgenda> saveSessionToMyAgenda(@Header("Cookie") String cookie, @Body EvtUserAgenda eventUserAgenda);

    /**
     * Rimuove la sessione di un evento dalla agenda
     *
     * @param idAgenda Id della sessione da rimuovere
     * @param idEvtUser Id dell'utente a cui eliminare la sessione
     * @return Esito dell'operazione
     */
    @POST("/api/EvtUserMyAgenda.ashx?m=delete")
    Call<ServiceResponse<Object>> removeSessionFromMyAgenda(@Header("Cookie") String fakeCookie, @Query("IdAgenda") long idAgenda, @Query("IdEvtUser") long idEvtUser);

    /**
     * Effettua un login con una utenza Quavovel
     *
     * @param username Username
     * @param password Password
     */
    @FormUrlEncoded
    @POST("/login.ashx?m=login")
    Call<ServiceResponse<String>> login(@Field("User") String username, @Field("Pass") String password);

    /**
     * Reply to sendContact: the user whose card was read and the card exchange that was recorded.
     */
    public static class MyContactSendResponse {
        /**
         * Field names must match the server's JSON keys exactly for Gson to fill them.
         */
        @SerializedName("UtenteLetto")
        public EvtUserMinimal evtUser;

        @SerializedName("Scambio")
        public ScambioBiglietti contact;
    }
}
