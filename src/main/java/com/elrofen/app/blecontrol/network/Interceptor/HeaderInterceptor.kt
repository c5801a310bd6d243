/*
 * An OkHttp interceptor that adds fixed and device-derived headers to each outgoing request, logs
 * those headers with a text body, and then forwards the rebuilt request down the chain. Header
 * values are read from MyApplication and SystemUtils each time a request passes through. The body
 * is written into a local buffer only to build the log text. isPlaintext checks a short sample of
 * that buffer, and non-text payloads are logged with an empty body.
 */
package com.elrofen.app.blecontrol.network.Interceptor

import com.orhanobut.logger.Logger
import com.elrofen.app.blecontrol.MyApplication
import com.elrofen.app.blecontrol.util.SystemUtils
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class HeaderInterceptor : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a header the caller already set ends up with
        // two values.
        val requestBuilder =
            request.newBuilder()
                .addHeader("platformId", "okai_c_app")
                .addHeader("deviceType", "ANDROID")
                .addHeader("language", SystemUtils.currentLanguage(MyApplication.getContext()))
                .addHeader("region", "China")
                .addHeader("token", MyApplication.token)
                .addHeader("imei", MyApplication.imei)
                .addHeader("appVersion", MyApplication.appVersion)
                .addHeader("osVersion", SystemUtils.getSystemVersion())
                .addHeader("deviceModel", SystemUtils.getSystemModel())
                .addHeader("Content-Type", "application/json;charset=utf-8")
        val newRequest = requestBuilder.build()


        var requestBody : String
        val buffer = Buffer()
        var charset: Charset =
            UTF8
        val body = newRequest.body
        requestBody = ""
        if (body != null) {
            // Serializes the body into a local buffer that is used only for the log string.
            body.writeTo(buffer)
            val contentType = body.contentType()
            if (contentType != null) {
                // Falls back to UTF-8 when the content type names no charset.
                charset = contentType.charset(UTF8) ?: UTF8
            }
            if (isPlaintext(buffer)) {
                requestBody = "body:" + buffer.readString(charset)
            }
        }

        // keep the session token out of the log output
        val loggedHeaders = newRequest.headers.newBuilder().set("token", "***").build()

        val logStr = "\u2705 \u25bc Request Headers\n${loggedHeaders}\n\u25bc Request Body\n$requestBody"

        Logger.t("HTTP请求头:").d(logStr)
        return chain.proceed(newRequest)
    }



    private val UTF8 = Charset.forName("UTF-8")

    internal fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // Samples at most the first 64 bytes. copyTo leaves the source buffer unread, so it
            // can still be decoded for the log afterwards.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            // Checks up to 16 code points. Any control character other than whitespace marks the
            // content as binary. For example, a tab passes, but a NUL byte returns false.
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) &&
                    !Character.isWhitespace(codePoint)
                ) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }
    }

}
