package com.altelin.ext

import org.json.JSONArray
import org.json.JSONObject

/** JSON text of maps and collections (nested ones too, nulls as null), strings, numbers and booleans. */
fun Any?.toJson(): String = when (this) {
    is Map<*, *> -> JSONObject(this).toString()
    is Collection<*> -> JSONArray(this).toString()
    is String -> JSONObject.quote(this)
    else -> JSONObject.wrap(this)?.toString() ?: "null"
}

/** The same as [Any.toJson], called as toJson(x); renamed on the JVM so as not to clash with it. */
@JvmName("toJsonOf")
fun toJson(any: Any?): String = any.toJson()
