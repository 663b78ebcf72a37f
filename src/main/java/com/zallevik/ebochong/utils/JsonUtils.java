package com.zallevik.ebochong.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns server replies into beans with fastjson. A reply is {code, msg, data}; the methods without
 * a field name read "data" itself, the ones with a field name read that field inside "data"
 * (parseList(object, field, clazz) reads the field of the object it is given). A missing or null
 * value gives null.
 */
public class JsonUtils {

    /** data as a list of clazz. */
    public static <T> ArrayList<T> parseList(JSONObject response, Class<T> clazz) {
        return toList(response.opt("data"), clazz);
    }

    /** data.field as a list of clazz. */
    public static <T> ArrayList<T> parseList(JSONObject response, Class<T> clazz, String field) {
        return toList(dataField(response, field), clazz);
    }

    /** object.field as a list of clazz. */
    public static <T> ArrayList<T> parseList(JSONObject object, String field, Class<T> clazz) {
        return toList(object.opt(field), clazz);
    }

    public static <T> ArrayList<T> parseDataList(JSONObject response, Class<T> clazz) {
        return parseList(response, clazz);
    }

    public static <T> ArrayList<T> parseArray(JSONObject response, Class<T> clazz) {
        return parseList(response, clazz);
    }

    /** data as a clazz. */
    public static <T> T parseObject(JSONObject response, Class<T> clazz) {
        return toBean(response.opt("data"), clazz);
    }

    /** data.field as a clazz. */
    public static <T> T parseObject(JSONObject response, Class<T> clazz, String field) {
        return toBean(dataField(response, field), clazz);
    }

    public static <T> T parseBean(JSONObject response, Class<T> clazz) {
        return parseObject(response, clazz);
    }

    public static <T> T parseBean(JSONObject response, Class<T> clazz, String field) {
        return parseObject(response, clazz, field);
    }

    public static <T> T fromJson(JSONObject response, Class<T> clazz) {
        return parseObject(response, clazz);
    }

    public static <T> T toBean(JSONObject response, Class<T> clazz) {
        return parseObject(response, clazz);
    }

    public static <T> T parseData(JSONObject response, Class<T> clazz) {
        return parseObject(response, clazz);
    }

    public static <T> T parseDataField(JSONObject response, Class<T> clazz, String field) {
        return parseObject(response, clazz, field);
    }

    public static <T> T parseObjectField(JSONObject response, Class<T> clazz, String field) {
        return parseObject(response, clazz, field);
    }

    public static <T> T parseNestedObject(JSONObject response, Class<T> clazz, String field) {
        return parseObject(response, clazz, field);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    private static Object dataField(JSONObject response, String field) {
        Object data = response.opt("data");
        return data instanceof JSONObject ? ((JSONObject) data).opt(field) : null;
    }

    private static <T> T toBean(Object value, Class<T> clazz) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        return JSON.parseObject(value.toString(), clazz);
    }

    private static <T> ArrayList<T> toList(Object value, Class<T> clazz) {
        if (!(value instanceof JSONArray)) {
            return null;
        }
        return new ArrayList<T>(JSON.parseArray(value.toString(), clazz));
    }
}
