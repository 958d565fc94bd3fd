package com.seldenix.common.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request again, up to maxRetry more times, while it fails with an IOException or an
 * unsuccessful HTTP status; the last attempt's result or error goes to the caller.
 */
class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var retry = 0
        while (true) {
            try {
                val response = chain.proceed(request)
                if (response.isSuccessful || retry >= maxRetry) return response
                response.close()
            } catch (e: IOException) {
                if (retry >= maxRetry) throw e
            }
            retry++
        }
    }
}
