/*
 * Wraps each Api call in a cold Flow that emits the single response and runs the request on the IO
 * dispatcher. Nothing is sent until a collector subscribes, and each new collection sends the
 * request again.
 */
package com.zenrelio.keyboard.repository

import com.zenrelio.keyboard.data.remote.Api
import com.zenrelio.keyboard.models.response.AgreementResponse
import com.zenrelio.keyboard.models.response.BaseResponse
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AgreementRepository @Inject constructor(private val api: Api) {

    /**
     * flowOn moves only the upstream flow block onto Dispatchers.IO, so the collector keeps its
     * own context. An HTTP error or network exception from the Api call is thrown to the collector
     * rather than emitted.
     */
    fun checkPrivacyPolicy(zenrelioUserId: String): Flow<BaseResponse<Boolean>> = flow {
        val response = api.checkPrivacyPolicy(zenrelioUserId)
        emit(response)
    }.flowOn(Dispatchers.IO)

    fun getPrivacyPolicy(): Flow<BaseResponse<AgreementResponse>> = flow {
        val response = api.getPrivacyPolicy()
        emit(response)
    }.flowOn(Dispatchers.IO)

    fun acceptPrivacyPolicy(zenrelioUserId: String): Flow<BaseResponse<String>> = flow {
        val response = api.acceptPrivacyPolicy(zenrelioUserId)
        emit(response)
    }.flowOn(Dispatchers.IO)


    fun checkUserAgreement(zenrelioUserId: String): Flow<BaseResponse<Boolean>> = flow {
        val response = api.checkUserAgreement(zenrelioUserId)
        emit(response)
    }.flowOn(Dispatchers.IO)

    fun getUserAgreement(): Flow<BaseResponse<AgreementResponse>> = flow {
        val response = api.getUserAgreement()
        emit(response)
    }.flowOn(Dispatchers.IO)

    fun acceptUserAgreement(zenrelioUserId: String): Flow<BaseResponse<String>> = flow {
        val response = api.acceptUserAgreement(zenrelioUserId)
        emit(response)
    }.flowOn(Dispatchers.IO)
}
