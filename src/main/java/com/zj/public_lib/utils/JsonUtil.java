/*
 * One shared Gson turns JSON text into a bean or an ArrayList of beans, setting fields by name.
 */
package com.zj.public_lib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * JSON to beans through Gson.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T json2pojo(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> json2beans(String json, Class<T> clazz) {
        // The element type is built at run time, since the type parameter T is erased.
        return (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
