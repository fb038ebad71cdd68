/*
 * Holds one error entry: a key, its description and a numeric code.
 */
package com.zenrelio.keyboard.models.response

data class ErrorResponse(
    val key: String,
    val description: String,
    val code: Int
)
