/*
 * Holds one agreement's text, version and creation date as plain values.
 */
package com.zenrelio.keyboard.models.response

data class AgreementResponse(
    val id: String,
    val version: Int,
    val details: String,
    val createDate: String
)
