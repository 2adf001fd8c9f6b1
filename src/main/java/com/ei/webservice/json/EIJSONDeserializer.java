/*
 * Gson adapters that turn web-service JSON primitives into Integer, Amount, EIDecimal and Date
 * values, and turn the last three back into JSON. Each adapter reads the element with
 * getAsJsonPrimitive, so a JSON object or array throws instead of converting. Text values go
 * through the containers' own parse methods. The adapters hold no state, and JSONUtils registers
 * them on its shared Gson instance.
 */
package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Contains all JSON deserializers for all WS-JSON
 *
 */
public class EIJSONDeserializer {

    // Integer <-> JSONDeserializer
    public static class IntegerJSONDeserializer implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement jsonElement, Type type,
                                   JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Reads the primitive as text first, so both the number 42 and the string "42" give
            // 42; text such as "4.2" throws NumberFormatException.
            return Integer.valueOf(jsonElement.getAsJsonPrimitive().getAsString());
        }
    }

    // Amount <-> JSONDeserializer
    public static class EIAmountJSONDeserializer implements JsonDeserializer<Amount>, JsonSerializer<Amount> {
        @Override
        public Amount deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Amount.parse gets the string form, whether the JSON held a number or a string.
            return Amount.parse(jsonElement.getAsJsonPrimitive().getAsString());
        }

        @Override
        public JsonElement serialize(Amount src, Type typeOfSrc, JsonSerializationContext context) {
            // Written as a JSON string shaped by the web-service amount formatter, not as a
            // number.
            return new JsonPrimitive(Amount.WEBSERVICE_AMOUNT_FORMATTER.format(src));
        }
    }

    // EIDecimal <-> JSONDeserializer
    public static class EIDecimalDeserializer implements JsonDeserializer<EIDecimal>, JsonSerializer<EIDecimal> {
        @Override
        public EIDecimal deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // getAsBigDecimal keeps the exact digits, so 0.1 stays 0.1 without double rounding.
            return new EIDecimal(jsonElement.getAsJsonPrimitive().getAsBigDecimal());
        }

        @Override
        public JsonElement serialize(EIDecimal eiDecimal, Type type, JsonSerializationContext jsonSerializationContext) {
            // Emitted as a JSON number, unlike Amount.
            return new JsonPrimitive(eiDecimal.getBigDecimal());
        }
    }

    // Date <-> JSON Serial-Deserializer
    public static class DateJSONDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Date.parse(json.getAsJsonPrimitive().getAsString());
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Fourteen digits, year through seconds, with no separators.
            return new JsonPrimitive(src.format("yyyyMMddHHmmss"));
        }
    }
}
