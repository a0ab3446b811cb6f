package asia.keepdata.httplibrary

import asia.keepdata.httplibrary.dataclass.KpHttpRet

import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Sends one synchronous HTTP request with OkHttp and hands the raw answer back.
 * Any status, 4xx and 5xx included, comes back in statusCode; only network errors throw.
 * The response body is left open in responseBody: the caller reads it and closes it.
 * respHeaders holds the response headers with lower-case names; a name sent more than once
 * keeps its values joined by ",".
 */
class KpHttpCore {

    companion object {
        // One client for the whole process, so connections and threads are shared by every request.
        private val client = OkHttpClient()
    }

    fun httpGet(url: String, headers: Map<String, String>): KpHttpRet {
        return execute(Request.Builder().url(url).headers(headers.toHeaders()).get().build())
    }

    fun httpPost(url: String, headers: Map<String, String>, body: RequestBody): KpHttpRet {
        return execute(Request.Builder().url(url).headers(headers.toHeaders()).post(body).build())
    }

    fun httpPut(url: String, headers: Map<String, String>, body: RequestBody): KpHttpRet {
        return execute(Request.Builder().url(url).headers(headers.toHeaders()).put(body).build())
    }

    fun httpDelete(url: String, headers: Map<String, String>): KpHttpRet {
        return execute(Request.Builder().url(url).headers(headers.toHeaders()).delete().build())
    }

    private fun execute(request: Request): KpHttpRet {
        val response = client.newCall(request).execute()
        val reqRet = KpHttpRet(response.code)
        reqRet.responseBody = response.body
        // toMultimap gives the names in lower case.
        reqRet.respHeaders = response.headers.toMultimap().mapValues { it.value.joinToString(",") }
        return reqRet
    }
}
