/*
 * Full user profile that turns itself into a JSON tree with the shared Gson converter from
 * ServiceFactory.
 */
package com.raltalix.quavovel.domain.models;

import com.google.gson.JsonElement;
import com.raltalix.quavovel.application.services.ServiceFactory;

/**
 * Profilo completo dell'utente.
 */
public class EvtUser extends EvtUserSuper {

    public JsonElement toJson() {
        return ServiceFactory.getGsonConvert().toJsonTree(this);
    }
}
