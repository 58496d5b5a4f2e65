/*
 * Builds the HTTP stack for MapsApi. First comes an OkHttpClient with a disk cache under the app
 * cache directory, then a Retrofit instance on that client, and finally the MapsApi implementation
 * that Retrofit generates.
 */
package com.allaza.routerunner.core.module

import android.content.Context
import com.allaza.routerunner.maps.api.MapsApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.io.File

class NetworkModule {

    private val cacheDirName = "HttpCache"
    private val cacheSize = 10L * 1024 * 1024 // 10 Mb
    /**
     * This is a getter, so the routerunner.baseUrl system property is read on each provideRetrofit
     * call; when the property is absent, the fixed default URL is used.
     */
    private val baseUrl get() = System.getProperty("routerunner.baseUrl", "https://directions.example/api/")

    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun provideDirectionsService(retrofit: Retrofit): MapsApi {
        return retrofit.create(MapsApi::class.java)
    }

    fun provideOkHttpClient(context: Context): OkHttpClient {
        val cacheDir = File(context.cacheDir.absolutePath, cacheDirName)
        // The cache holds up to 10 × 1024 × 1024 = 10,485,760 bytes in the HttpCache subfolder.
        val cache = Cache(cacheDir, cacheSize)
        return OkHttpClient.Builder().cache(cache).build()
    }
}
