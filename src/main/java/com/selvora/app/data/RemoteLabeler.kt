package com.selvora.app.data

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client of the remote labelling service. The crop's JPEG is POSTed to the address in the system
 * property "selvora.labeler.url"; the answer is {"label": "...", "alternatives": ["...", ...]}.
 * Unset (the default), unreachable or any other answer gives null, and the caller labels on the
 * device.
 */
object RemoteLabeler {
    data class Result(val label: String, val alternatives: List<String>)

    suspend fun label(path: String): Result? = withContext(Dispatchers.IO) {
        val address = System.getProperty("selvora.labeler.url")?.takeIf { it.isNotBlank() } ?: return@withContext null
        try {
            val conn = URL(address).openConnection() as HttpURLConnection
            conn.connectTimeout = 5_000
            conn.readTimeout = 15_000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "image/jpeg")
            conn.outputStream.use { out -> File(path).inputStream().use { it.copyTo(out) } }
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val alternatives = json.optJSONArray("alternatives")
            Result(json.getString("label"), List(alternatives?.length() ?: 0) { alternatives!!.getString(it) })
        } catch (e: Exception) {
            null
        }
    }
}
