/*
 * Tracks the privacy-policy and user-agreement states for the splash screen, starting both as
 * NOT_READY. checkAgreements combines the two repository flows and publishes a two-item list:
 * index 0 is the privacy policy and index 1 the user agreement.
 */
package com.zenrelio.keyboard.app.main.splashscreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenrelio.keyboard.repository.AgreementRepository
import com.zenrelio.keyboard.utils.AgreementStatus
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class SplashViewModel(private val agreementRepository: AgreementRepository) : ViewModel() {

    private val agreementStates: MutableLiveData<List<AgreementStatus>> = MutableLiveData(listOf(AgreementStatus.NOT_READY, AgreementStatus.NOT_READY))
    val agreements get() = agreementStates as LiveData<List<AgreementStatus>>

    fun checkAgreements(zenrelioUserId: String) {
        viewModelScope.launch {
            combine(
                agreementRepository.checkPrivacyPolicy(zenrelioUserId),
                agreementRepository.checkUserAgreement(zenrelioUserId)
            ) { a, b -> listOf(a.data!!, b.data!!) }
                .collect {
                    // combine emits again whenever either flow emits, so the latest pair is
                    // republished; for example true and false become ACCEPTED and NOT_ACCEPTED.
                    agreementStates.value = listOf(when {
                        it[0] -> AgreementStatus.ACCEPTED
                        else -> AgreementStatus.NOT_ACCEPTED
                    }, when  {
                        it[1] -> AgreementStatus.ACCEPTED
                        else -> AgreementStatus.NOT_ACCEPTED
                    })
                }
        }
    }

}
