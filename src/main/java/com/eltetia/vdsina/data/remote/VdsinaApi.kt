package com.eltetia.vdsina.data.remote

import android.content.Context
import com.eltetia.vdsina.R
import com.eltetia.vdsina.data.model.account.AccountLimitsData
import com.eltetia.vdsina.data.model.account.AccountOperationData
import com.eltetia.vdsina.data.model.account.AccountSelectedOperationData
import com.eltetia.vdsina.data.model.addnewserver.ChoiceData
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VdsinaApi {
    // from and to (yyyy-MM-dd, inclusive) are left out to ask for all operations.
    @GET("account/operations")
    suspend fun getAccountOperations(@Query("from") from: String?, @Query("to") to: String?): List<AccountOperationData>

    @GET("account/operations/{id}")
    suspend fun getAccountOperation(@Path("id") id: Int): AccountSelectedOperationData

    @GET("account/limits")
    suspend fun getAccountLimits(): AccountLimitsData

    // One of the order's lists: datacenters, plans, templates, ssh_keys, groups, isos, backups.
    @GET("{list}")
    suspend fun getChoices(@Path("list") list: String): List<ChoiceData>

    // The order maps each field (datacenter, plan, template, ssh_key, group, iso, backup) to an id.
    @POST("servers")
    suspend fun createServer(@Body order: Map<String, Int>): ChoiceData
}

/** The API token that the login screen takes. */
@Singleton
class ApiSession @Inject constructor() {
    var token = ""
}

@Module
@InstallIn(SingletonComponent::class)
object ApiModule {
    @Provides
    @Singleton
    fun provideApi(@ApplicationContext context: Context, session: ApiSession): VdsinaApi = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_url))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", session.token).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(VdsinaApi::class.java)
}
