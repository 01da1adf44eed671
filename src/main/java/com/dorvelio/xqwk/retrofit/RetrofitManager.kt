package com.dorvelio.xqwk.retrofit

import com.dorvelio.xqwk.constant.Constant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit client of the app. Calls that need the user's token pass it themselves.
 */
object RetrofitManager {

    val service: RetrofitService by lazy { getRetrofit().create(RetrofitService::class.java) }

    private fun getRetrofit(): Retrofit {
        // The server address is a setting: the system property xqwk.baseUrl, else the constant.
        val baseUrl = System.getProperty("xqwk.baseUrl", Constant.REQUEST_BASE_URL)
        val client = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
