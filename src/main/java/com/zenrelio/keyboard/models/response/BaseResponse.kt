/*
 * Wraps a payload of any type with status, message and error fields, all nullable.
 */
package com.zenrelio.keyboard.models.response

data class BaseResponse<T>(
    val status: String?,
    val stackTrace: String?,
    val message: String?,
    val errorCode: Int?,
    val errors: List<ErrorResponse>?,
    val data: T?
)
