/*
 * Builds an OkHttp client whose interceptor wraps every response body in ProgressResponseBody, so
 * reading the body reports the running byte count to the listener. download asks DownloadService
 * for the URL, turns the body into a byte stream and copies it into the file inside doOnNext. The
 * stream a subscriber then receives has already been read to the end and closed.
 */
package com.dorvelio.xqwk.network

import com.dorvelio.xqwk.network.download.DownloadProgressListener
import com.dorvelio.xqwk.retrofit.DownloadService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Downloads one file through retrofit.DownloadService, reporting the bytes read to the listener,
 * and writes it to the given file. Everything runs on Schedulers.io().
 */
class DownloadAPI(baseUrl: String, listener: DownloadProgressListener) {

    private val retrofit: Retrofit

    init {
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    // Swaps in the counting body so every download through this client reports
                    // progress; the !! throws if the response has no body.
                    response.newBuilder().body(ProgressResponseBody(response.body()!!, listener)).build()
                }
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build()
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Nothing is requested until the returned Observable is subscribed.
     */
    fun download(url: String, file: File): Observable<InputStream>? {
        return retrofit.create(DownloadService::class.java)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map { it.byteStream() }
                .doOnNext { writeFile(it, file) }
    }

    private fun writeFile(inputStream: InputStream, file: File) {
        // Deletes any old file and creates missing parent directories before the copy.
        if (file.exists()) file.delete()
        file.parentFile?.mkdirs()
        inputStream.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
    }

    private class ProgressResponseBody(private val body: ResponseBody,
                                       private val listener: DownloadProgressListener) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource {
            // Created once and cached, so repeated source() calls share one counting stream and
            // one running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(object : ForwardingSource(body.source()) {
                    var totalBytesRead = 0L

                    override fun read(sink: Buffer, byteCount: Long): Long {
                        val bytesRead = super.read(sink, byteCount)
                        // read returns -1 at the end, and adding 0 then keeps the total unchanged.
                        // For example, reads of 8192, 8192 and 100 followed by -1 give totals of
                        // 8192, 16384, 16484 and 16484.
                        totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                        // The last argument is true only on the end-of-stream read; contentLength
                        // is -1 when the length is unknown.
                        listener.onDownloadProgress(totalBytesRead, body.contentLength(), bytesRead == -1L)
                        return bytesRead
                    }
                })
            }
            return bufferedSource!!
        }
    }
}
