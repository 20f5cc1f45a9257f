/*
 * Parses a JSON string into an instance of the given class, using a new Gson on each call.
 */
package com.draralor.freegoumall.utils;

import com.google.gson.Gson;

/**
 * @ClassName: GsonTools
 * @Description: json解析
 */
public class GsonTools {

    private GsonTools() {
    }

    /**
     * json字符串转成对象，解析失败时抛出异常（由调用者处理）
     */
    public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(gsonString, cls);
    }
}
