package com.raltalix.quavovel.application.services;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Web API (QUAVOVEL_API_URL) con autenticazione Basic.
 */
public interface QuavovelApiService {

    /**
     * POSTs a JSON body to a path relative to the API base, e.g. "Logging/logException".
     */
    @POST("{path}")
    Call<JsonElement> post(@Header("Authorization") String auth, @Path(value = "path", encoded = true) String path, @Body Object body);
}
