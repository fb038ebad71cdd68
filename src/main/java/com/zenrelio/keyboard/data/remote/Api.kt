/*
 * Declares the Retrofit endpoints for the privacy policy and the user agreement. For each document
 * there is a call to check whether a user has accepted it, a call to fetch its content, and a call
 * to accept it. All are suspend functions, so they must be called from a coroutine, and the user
 * id is sent as the zenrelioUserId query parameter.
 */
package com.zenrelio.keyboard.data.remote

import com.zenrelio.keyboard.models.response.AgreementResponse
import com.zenrelio.keyboard.models.response.BaseResponse
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {

    @GET("/common/privacy-policy/is-accepted")
    suspend fun checkPrivacyPolicy(@Query("zenrelioUserId") zenrelioUserId: String): BaseResponse<Boolean>

    @GET("/common/privacy-policy")
    suspend fun getPrivacyPolicy(): BaseResponse<AgreementResponse>

    @POST("/common/privacy-policy/accept")
    suspend fun acceptPrivacyPolicy(@Query("zenrelioUserId") zenrelioUserId: String): BaseResponse<String>

    @GET("/common/user-agreement/is-accepted")
    suspend fun checkUserAgreement(@Query("zenrelioUserId") zenrelioUserId: String): BaseResponse<Boolean>

    @GET("/common/user-agreement")
    suspend fun getUserAgreement(): BaseResponse<AgreementResponse>

    @POST("/common/user-agreement/accept")
    suspend fun acceptUserAgreement(@Query("zenrelioUserId") zenrelioUserId: String): BaseResponse<String>
}
