package com.welronex.netlib.net.gson

import com.google.gson.Gson

object GsonUtils {
    /**
     * The one Gson instance, shared by Retrofit's converter and the decrypted payloads.
     */
    val gson: Gson = Gson()

    /**
     * Throws JsonSyntaxException on malformed json instead of returning null.
     */
    fun <T> toObject(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
