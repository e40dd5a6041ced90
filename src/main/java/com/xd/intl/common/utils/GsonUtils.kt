/*
 * Offers JSON conversions that tolerate nulls, all sharing one Gson instance.
 */
package com.xd.intl.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import kotlin.jvm.JvmStatic

object GsonUtils {
    private val _gson: Gson = GsonBuilder().create()

    @get:JvmStatic
    val gson: Gson
        get() = _gson

    @JvmStatic
    fun <T> json2Obj(jsonStr: String?, clazz: Class<T>): T? {
        return try {
            // Malformed JSON is logged and yields null; exception types other than
            // JsonSyntaxException reach the caller.
            _gson.fromJson(jsonStr, clazz)
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2Obj error: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun obj2Json(obj: Any?): String {
        // A null object becomes an empty string rather than the text "null".
        return obj?.run { _gson.toJson(this) } ?: ""
    }

    @JvmStatic
    fun <T> json2List(jsonStr: String?, clz: Class<Array<T>>): List<T> {
        return try {
            // Parses into the given array class, for example Array<Foo>::class.java, then copies
            // the array to a list; a null parse result becomes an empty list.
            _gson.fromJson(jsonStr, clz)?.toList() ?: emptyList()
        } catch (e: JsonSyntaxException) {
            XDLogger.w("json2List error: ${e.message}")
            return emptyList()
        }
    }
}
