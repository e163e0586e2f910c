package com.example.data.remote

import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Plain HTTP client for Supabase's auth API and PostgREST. */
class SupabaseApi {

    /** POST to /auth/v1/[path]; the JSON reply, or {} when it has no body. */
    suspend fun auth(path: String, body: JSONObject, token: String? = null): JSONObject {
        val text = call("POST", "/auth/v1/$path", body, token)
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    /** Calls the database function [name] with named [params]; the raw JSON reply. */
    suspend fun rpc(name: String, params: JSONObject, token: String): String =
        call("POST", "/rest/v1/rpc/$name", params, token)

    /** PATCHes the rows of [table] matching the PostgREST [filter], e.g. "id=eq.42". */
    suspend fun update(table: String, filter: String, body: JSONObject, accessToken: String): String =
        call("PATCH", "/rest/v1/$table?$filter", body, accessToken)

    private suspend fun call(method: String, path: String, body: JSONObject?, token: String?): String =
        withContext(Dispatchers.IO) {
            val conn = try {
                URL(SupabaseConfig.url.trimEnd('/') + path).openConnection() as HttpURLConnection
            } catch (e: IOException) {
                throw ApiException(OFFLINE, 0, isNetwork = true)
            }
            try {
                try {
                    conn.requestMethod = method
                } catch (e: ProtocolException) {
                    // Some HttpURLConnection builds lack PATCH; the override header carries it.
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("X-HTTP-Method-Override", method)
                }
                conn.connectTimeout = 15_000
                conn.readTimeout = 30_000
                conn.setRequestProperty("apikey", SupabaseConfig.anonKey)
                conn.setRequestProperty("Authorization", "Bearer ${token ?: SupabaseConfig.anonKey}")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = conn.responseCode
                val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (status !in 200..299) throw ApiException(errorMessage(text, status), status)
                text
            } catch (e: IOException) {
                throw ApiException(OFFLINE, 0, isNetwork = true)
            } finally {
                conn.disconnect()
            }
        }

    /** The message from an auth or PostgREST error body, whichever field it uses. */
    private fun errorMessage(text: String, status: Int): String {
        val json = try { JSONObject(text) } catch (e: Exception) { null }
        val keys = listOf("msg", "message", "error_description", "error")
        return keys.firstNotNullOfOrNull { key -> json?.optString(key)?.takeIf { it.isNotBlank() } }
            ?: "Something went wrong ($status)"
    }

    private companion object {
        const val OFFLINE = "You're offline. Check your connection and try again."
    }
}
