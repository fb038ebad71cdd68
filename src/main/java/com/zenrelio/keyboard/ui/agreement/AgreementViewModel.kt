/*
 * Fetches privacy policy or user agreement text from AgreementRepository in the ViewModel's
 * coroutine scope and exposes it as one LiveData string, while the accept calls send acceptance
 * and ignore any result. Both fetches write the same field, so whichever emits last sets the text.
 */
package com.zenrelio.keyboard.ui.agreement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenrelio.keyboard.repository.AgreementRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AgreementViewModel(private val repository: AgreementRepository) : ViewModel() {
    /**
     * Starts as an empty string. A null response or null details sets it to null.
     */
    private val details = MutableLiveData("")

    /**
     * Exposed read-only so only this class sets the value.
     */
    fun getDetails(): LiveData<String> = details

    fun getPrivacyPolicy() {
        viewModelScope.launch {
            repository.getPrivacyPolicy()
                .map { it.data }
                .collect { response ->
                    details.value = response?.details
                }
        }
    }

    fun getUserAgreement() {
        viewModelScope.launch {
            repository.getUserAgreement()
                .map { it.data }
                .collect { response ->
                    details.value = response?.details
                }
        }
    }

    fun acceptPrivacyPolicy(zenrelioUserId: String) {
        viewModelScope.launch { 
            // The empty collect drives the flow to completion and discards its emissions.
            repository.acceptPrivacyPolicy(zenrelioUserId).collect { } 
        }
    }

    fun acceptUserAgreement(zenrelioUserId: String) {
        viewModelScope.launch { 
            repository.acceptUserAgreement(zenrelioUserId).collect { } 
        }
    }
}
