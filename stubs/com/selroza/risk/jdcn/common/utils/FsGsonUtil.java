// Stand-in for the common utils' FsGsonUtil: JSON through Gson.
package com.selroza.risk.jdcn.common.utils;

import com.google.gson.Gson;

public class FsGsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
