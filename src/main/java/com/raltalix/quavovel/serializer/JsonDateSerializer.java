/*
 * Gson adapter that writes dates as /Date(millis)/. It reads either that form, with any time zone
 * suffix dropped, or text in ServiceFactory.DATE_FORMAT. Any parse failure, including a missing
 * closing bracket, surfaces as JsonParseException carrying the original text.
 */
package com.raltalix.quavovel.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.raltalix.quavovel.application.services.ServiceFactory;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date nel formato "/Date(millis)/" (con fuso opzionale) o ServiceFactory.DATE_FORMAT.
 */
public class JsonDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive("/Date(" + src.getTime() + ")/");
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        try {
            if (value.startsWith("/Date(")) {
                // "/Date(1557817200000+0100)/": the offset does not change the instant
                String inner = value.substring(6, value.indexOf(')'));
                int end = inner.length();
                // The scan starts at index 1 so the leading minus of a pre-1970 value is kept,
                // e.g. -1000+0200 stops at the plus and parses as -1000 milliseconds.
                for (int i = 1; i < inner.length(); i++) {
                    char c = inner.charAt(i);
                    if (c == '+' || c == '-') {
                        end = i;
                        break;
                    }
                }
                return new Date(Long.parseLong(inner.substring(0, end)));
            }
            // A new SimpleDateFormat is built on each call and parses in the default time zone.
            return new SimpleDateFormat(ServiceFactory.DATE_FORMAT).parse(value);
        } catch (Exception e) {
            throw new JsonParseException("Invalid date: " + value, e);
        }
    }
}
