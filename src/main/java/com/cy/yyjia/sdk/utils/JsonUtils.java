/*
 * Thin helpers over one shared Gson instance and org.json: mapping JSON to beans and lists, and
 * reading string fields that tolerate null.
 */
package com.cy.yyjia.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Throws if the text is not a JSON array; an empty array gives an empty list.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }

    /**
     * 字段的文本值, JSON null (未实名、未绑定) 为空串
     */
    public static String getString(JSONObject json, String name) throws JSONException {
        // get throws JSONException for a missing field, so absence is an error while an explicit
        // null gives "". Other types come back as text, for example 12 as "12".
        return json.get(name) == JSONObject.NULL ? "" : json.getString(name);
    }
}
