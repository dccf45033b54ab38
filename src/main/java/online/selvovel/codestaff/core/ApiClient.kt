package online.selvovel.codestaff.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Thrown for any reply that is not 2xx, with the server's error code and message. */
class ApiException(val code: String, message: String) : Exception(message)

/** The one way the app talks to the CodeStaff API. */
object ApiClient {
    /** The API's address, a setting: paths are appended to it as given, query included. */
    var baseUrl: String = "https://api.codestaff.example/"

    val json = Json { ignoreUnknownKeys = true }

    private val http = OkHttpClient()

    /** Sends [body] as JSON off the main thread and returns the parsed reply. */
    suspend fun send(path: String, method: String, body: JsonObject?, token: String?): JsonElement =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(baseUrl + path)
                .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
                .apply { if (token != null) header("Authorization", "Bearer $token") }
                .build()
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val error = json.decodeFromString(ErrorEnvelope.serializer(), text).error
                    throw ApiException(error.code, error.message)
                }
                json.parseToJsonElement(text)
            }
        }
}

/**
 * The exception's message (for an ApiException, the server's), else a fixed fallback.
 */
fun Throwable.userMessage(): String =
    message ?: "Something went wrong."
