/*
 * Decodes JSON into serializable types after recursively rewriting object keys from snake_case to
 * camelCase. Both decodeJson overloads first run the element-level snakeCaseToCamelCase, which
 * walks objects and arrays and converts each key with the string version, then decode through the
 * shared Json instance.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.serializer

/**
 * JSON 解析工具，解析前会把 snake_case 的键转换为 camelCase
 */
object ZhihuJson {
    val json = Json {
        // Payload fields without a matching property are skipped instead of failing the decode.
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    fun snakeCaseToCamelCase(snakeCase: String): String {
        // Example: "user_name" splits to ["user","name"], joins as "UserName", then becomes
        // "userName"; "a__b" yields "aB" because the empty segment adds nothing.
        return snakeCase.split("_").joinToString("") { it.replaceFirstChar { c -> c.uppercase() } }
            .replaceFirstChar { it.lowercase() }
    }

    fun snakeCaseToCamelCase(json: JsonElement): JsonElement {
        return when (json) {
            is JsonObject -> {
                buildJsonObject {
                    // If two keys convert to the same name, such as "a_b" and "aB", the later one
                    // overwrites the earlier.
                    json.forEach { (key, value) ->
                        // cookie 的值保持原样，不转换其中的键
                        put(snakeCaseToCamelCase(key), if (key == "cookie" || key == "cookies") value else snakeCaseToCamelCase(value))
                    }
                }
            }

            is JsonArray -> {
                buildJsonArray {
                    json.forEach { add(snakeCaseToCamelCase(it)) }
                }
            }

            else -> json
        }
    }

    inline fun <reified T> decodeJson(json: JsonElement): T {
        val input = snakeCaseToCamelCase(json)
        // The reified type lets the serializer be resolved at the call site.
        val serializer = ZhihuJson.json.serializersModule.serializer<T>()
        return ZhihuJson.json.decodeFromJsonElement(serializer, input)
    }

    fun <T> decodeJson(serializer: KSerializer<T>, json: JsonElement): T {
        val input = snakeCaseToCamelCase(json)
        return ZhihuJson.json.decodeFromJsonElement(serializer, input)
    }
}
