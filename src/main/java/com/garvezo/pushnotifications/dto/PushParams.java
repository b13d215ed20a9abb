/*
 * Holds the session values that the push and chat calls need. Each setter stores one field and
 * returns this, so setters can be chained. The static helpers of ChatMessage and PushMessage read
 * the getters and pass the values to PushService as query parameters and as the Cookie header.
 * Fields that are never set stay null, or zero for the ids.
 */
package com.garvezo.pushnotifications.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Parametri di sessione per i push (host API, evento, utente, device, chiave REST, lingua, cookie, canali)
 */
public class PushParams {
    private String apiHost;
    private long eventId;
    private long userId;
    private String UDID;
    private String clientKey;
    private String language;
    private String authCookie;
    /**
     * Starts as an empty list, but setPushChannels may replace it with null;
     * getPushChannelsUniqueString treats null as no channels.
     */
    private List<String> pushChannels = new ArrayList<>();
    private String chatChannel;

    public String getApiHost() {
        return apiHost;
    }

    public PushParams setApiHost(String apiHost) {
        this.apiHost = apiHost;
        return this;
    }

    public long getEventId() {
        return eventId;
    }

    public PushParams setEventId(long eventId) {
        this.eventId = eventId;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public PushParams setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public String getUDID() {
        return UDID;
    }

    public PushParams setUDID(String UDID) {
        this.UDID = UDID;
        return this;
    }

    /**
     * @return Chiave REST del provider push
     */
    public String getClientKey() {
        return clientKey;
    }

    public PushParams setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public PushParams setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getAuthCookie() {
        return authCookie;
    }

    public PushParams setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
        return this;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up in
     * getPushChannelsUniqueString.
     */
    public PushParams setPushChannels(List<String> pushChannels) {
        this.pushChannels = pushChannels;
        return this;
    }

    /**
     * @return Canali separati da virgola, "" se non ce ne sono
     */
    public String getPushChannelsUniqueString() {
        StringBuilder sb = new StringBuilder();
        if (pushChannels != null) {
            for (String channel : pushChannels) {
                // A comma goes before every channel but the first: ["event_5", "event_5_it"] gives
                // "event_5,event_5_it". An empty first channel appends nothing, so ["", "a"] gives
                // "a" with no comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(channel);
            }
        }
        return sb.toString();
    }

    public String getChatChannel() {
        return chatChannel;
    }

    public PushParams setChatChannel(String chatChannel) {
        this.chatChannel = chatChannel;
        return this;
    }

    /**
     * @return Canale dei social push dell'evento ("social_" + eventId)
     */
    public String getSocialPushChannel() {
        // With eventId still at its default of 0, this gives "social_0".
        return "social_" + eventId;
    }
}
