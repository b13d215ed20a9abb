/*
 * Declares the Retrofit interface for the push and chat endpoints. instance builds a service bound
 * to one host, and each method returns an unexecuted Call. The dto classes run these calls
 * synchronously with execute().body(). Overloads are told apart only by Java parameter types: one
 * identifies the reader by device id (UDID, a String) and the other by user id (IdEvtUser, a
 * long). Every call sends the stored auth cookie as the Cookie header.
 */
package com.garvezo.pushnotifications.services;

import com.garvezo.pushnotifications.OkHttpUtils;
import com.garvezo.pushnotifications.dto.ChatMessage;
import com.garvezo.pushnotifications.dto.PushMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API REST del back-end push/chat (base url = PushParams.getApiHost())
 */
public interface PushService {

    /**
     * Crea il servizio per l'host indicato
     *
     * @param apiHost Url base delle API (termina con "/")
     * @return Istanza del servizio
     */
    static PushService instance(String apiHost) {
        // Response dates, such as ChatMessage.Data, are parsed with this pattern. It has no zone
        // field, and text in any other shape fails to parse.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // A new Retrofit and a new proxy are built on every call, but they all use
        // OkHttpUtils.client, so replacing that static field affects only services created
        // afterwards. Retrofit rejects a base URL with a path that does not end in "/", and the
        // relative paths below are resolved against it.
        return new Retrofit.Builder()
                .baseUrl(apiHost)
                .client(OkHttpUtils.client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(PushService.class);
    }

    // Push messages

    @GET("api/Push.ashx?m=unread")
    Call<Object> getTotalNumberOfUnreadMessagesForUser(@Header("Cookie") String cookie,
                                                       @Query("IdEvento") long eventId,
                                                       @Query("UDID") String udid,
                                                       @Query("Lingua") String language,
                                                       @Query("Channels") String channels);

    @GET("api/Push.ashx?m=unread")
    Call<Object> getTotalNumberOfUnreadMessagesForUser(@Header("Cookie") String cookie,
                                                       @Query("IdEvento") long eventId,
                                                       @Query("IdEvtUser") long userId,
                                                       @Query("Lingua") String language,
                                                       @Query("Channels") String channels);

    /**
     * This overload marks the message as read for a device, identified by UDID.
     */
    @POST("api/Push.ashx?m=read")
    Call<Object> setPushMessageAsRead(@Header("Cookie") String cookie,
                                      @Query("IdEvento") long eventId,
                                      @Query("IdMessaggio") long objectId,
                                      @Query("UDID") String udid);

    /**
     * Same endpoint as the UDID overload, but it marks the message as read for a user id.
     */
    @POST("api/Push.ashx?m=read")
    Call<Object> setPushMessageAsRead(@Header("Cookie") String cookie,
                                      @Query("IdEvento") long eventId,
                                      @Query("IdMessaggio") long objectId,
                                      @Query("IdEvtUser") long userId);

    /**
     * Sends both IdEvtUser and UDID. PushMessage.getList fills Channels with the comma-joined
     * string from PushParams.
     */
    @GET("api/Push.ashx?m=list")
    Call<List<PushMessage>> getPushMessages(@Header("Cookie") String cookie,
                                            @Query("IdEvento") long eventId,
                                            @Query("IdEvtUser") long userId,
                                            @Query("UDID") String udid,
                                            @Query("Lingua") String language,
                                            @Query("Channels") String channels);

    /**
     * The body is parsed into one PushMessage. A body that Gson cannot map makes execute() throw,
     * and PushMessage.get passes that exception on.
     */
    @GET("api/Push.ashx?m=get")
    Call<PushMessage> getPushMessage(@Header("Cookie") String cookie,
                                     @Query("IdEvento") long eventId,
                                     @Query("IdMessaggio") long objectId,
                                     @Query("IdEvtUser") long userId,
                                     @Query("UDID") String udid);

    /**
     * Here IdMessaggio is text, while the read and get calls take a long id.
     */
    @POST("api/Push.ashx?m=delete")
    Call<Object> setMessageDeletedUtente(@Header("Cookie") String cookie,
                                         @Query("IdMessaggio") String idMessaggio,
                                         @Query("IdEvento") long eventId,
                                         @Query("IdEvtUser") long userId);

    @POST("api/Push.ashx?m=delete")
    Call<Object> setMessageDeletedUDID(@Header("Cookie") String cookie,
                                       @Query("IdMessaggio") String idMessaggio,
                                       @Query("IdEvento") long eventId,
                                       @Query("UDID") String udid);

    /**
     * The response body is parsed as an Integer.
     */
    @POST("api/Push.ashx?m=socialstatus")
    Call<Integer> setSocialPushStatus(@Header("Cookie") String cookie,
                                      @Query("IdEvento") long eventId,
                                      @Query("IdEvtUser") long userId,
                                      @Query("Status") boolean status);

    // Chat

    @GET("api/Chat.ashx?m=list")
    Call<List<ChatMessage>> getChatMessages(@Header("Cookie") String cookie,
                                            @Query("IdEvento") long eventId,
                                            @Query("IdSender") long idSender,
                                            @Query("IdRecipient") long idRecipient);

    @GET("api/Chat.ashx?m=pending")
    Call<Integer> getChatMessagesPendingCount(@Header("Cookie") String cookie,
                                              @Query("IdEvento") long eventId,
                                              @Query("IdRecipient") long idRecipient,
                                              @Query("IdSender") long idSender);

    @GET("api/Chat.ashx?m=recent")
    Call<List<RecentChatItem>> getRecentChats(@Header("Cookie") String cookie,
                                              @Query("IdEvento") long eventId,
                                              @Query("IdEvtUser") long userId);

    /**
     * Identifies the message only by its id, with no event or user.
     */
    @POST("api/Chat.ashx?m=read")
    Call<Object> setChatMessageAsRead(@Header("Cookie") String cookie,
                                      @Query("IdMessaggio") long objectId);

    /**
     * Like setSocialPushStatus, this sends a boolean Status and parses the response body as an
     * Integer.
     */
    @POST("api/Chat.ashx?m=status")
    Call<Integer> setChatStatus(@Header("Cookie") String cookie,
                                @Query("IdEvento") long eventId,
                                @Query("IdEvtUser") long userId,
                                @Query("Status") boolean status);

    /**
     * Invia un messaggio; body {"Messaggio": testo}
     */
    @POST("api/Chat.ashx?m=send")
    Call<ChatMessage> sendChatMessage(@Header("Cookie") String cookie,
                                      @Query("IdEvento") long eventId,
                                      @Query("IdSender") long idSender,
                                      @Query("IdRecipient") long idRecipient,
                                      @Body Map<String, String> body);

    /**
     * Chat recente con un utente
     */
    public static class RecentChatItem {
        /**
         * Gson maps JSON keys to fields by their exact names, because the builder sets no naming
         * policy, so renaming a field stops it from being filled.
         */
        public long IdEvtUser;
        public String FullName;
        public String LastMessage;
        public int Pending;
    }
}
