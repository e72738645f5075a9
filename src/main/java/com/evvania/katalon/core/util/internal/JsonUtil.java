/*
 * Maps JSON text from a reader onto a given class with Gson, using a fresh instance per call.
 */
package com.evvania.katalon.core.util.internal;

import java.io.Reader;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T fromJson(Reader reader, Class<T> type) {
        return new Gson().fromJson(reader, type);
    }
}
