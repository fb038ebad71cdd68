/*
 * Shows pending agreement text in a WebView and walks the user through accepting it. onCreate
 * reads the agreement type and two statuses from the intent and asks the view model for the first
 * unaccepted text. It then renders whatever details the model emits. From the splash flow, each
 * accept marks one status and loads the next pending text, and setup opens once none remain; login
 * and settings just close.
 */
package com.zenrelio.keyboard.ui.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import com.parse.ParseUser
import com.zenrelio.keyboard.R
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity
import com.zenrelio.keyboard.utils.AgreementStatus
import com.zenrelio.keyboard.utils.AgreementType
import com.zenrelio.keyboard.utils.AppUtils
import com.zenrelio.keyboard.utils.SdkCompat
import com.zenrelio.keyboard.utils.ViewUtils
import com.zenrelio.keyboard.viewbinding.ActivityAgreementBinding

class AgreementActivity : InjectableActivity() {

    private lateinit var binding: ActivityAgreementBinding
    private lateinit var agreementType: AgreementType
    /**
     * Stays null when the intent lacks it, and null counts as not pending, so no text is fetched
     * or accepted for it.
     */
    private var privacyPolicyStatus: AgreementStatus? = null
    private var userAgreementStatus: AgreementStatus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkCompat.setStatusBarColor(window, ViewUtils.getColor(this, R.color.colorPrimaryDark))

        AppUtils.applyLocale(this)
        binding = ActivityAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val model: AgreementViewModel by viewModels()
        // This extra is required, since the plain cast throws if it is missing, unlike the safe
        // casts for the two statuses.
        agreementType = intent.getSerializableExtra("agreementType") as AgreementType
        privacyPolicyStatus = intent.getSerializableExtra("privacyPolicyType") as? AgreementStatus
        userAgreementStatus = intent.getSerializableExtra("userAgreementType") as? AgreementStatus

        // The privacy policy comes first, so if both are NOT_ACCEPTED only it loads now and the
        // user agreement follows after the first accept.
        if (privacyPolicyStatus == AgreementStatus.NOT_ACCEPTED) {
            model.getPrivacyPolicy()
        } else if (userAgreementStatus == AgreementStatus.NOT_ACCEPTED) {
            model.getUserAgreement()
        }

        // Each emission replaces the page, so one WebView shows the privacy policy and then the
        // user agreement, and null renders empty.
        model.getDetails().observe(this) { detail: String? ->
            binding.webViewAgreement.also {
                it.settings.javaScriptEnabled = true
                binding.webViewAgreement.loadData(detail ?: "", "text/html; charset=utf-8", "UTF-8")
            }
        }
        binding.buttonAccept.setOnClickListener {
            when (agreementType) {

                AgreementType.SPLASH -> acceptAgreement(model)
                AgreementType.LOGIN -> finishActivity()
                AgreementType.SETTINGS -> finishActivity()
                else -> {}
            }
        }

    }

    /**
     * Accepts one agreement per tap, setting the local status first so routeAfterAgreement sees
     * it. With both pending, tap one accepts the policy and loads the agreement, and tap two
     * accepts it and launches setup.
     */
    private fun acceptAgreement(model: AgreementViewModel) {
        when {
            privacyPolicyStatus == AgreementStatus.NOT_ACCEPTED -> {
                privacyPolicyStatus = AgreementStatus.ACCEPTED
                model.acceptPrivacyPolicy(ParseUser.getCurrentUser().objectId)
            }
            userAgreementStatus == AgreementStatus.NOT_ACCEPTED -> {
                userAgreementStatus = AgreementStatus.ACCEPTED
                model.acceptUserAgreement(ParseUser.getCurrentUser().objectId)
            }
        }
        routeAfterAgreement(model)
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Setup launches only when neither status is NOT_ACCEPTED, and a null status counts as done.
     */
    private fun routeAfterAgreement(model: AgreementViewModel) {
        when {
            privacyPolicyStatus == AgreementStatus.NOT_ACCEPTED -> model.getPrivacyPolicy()
            userAgreementStatus == AgreementStatus.NOT_ACCEPTED -> model.getUserAgreement()
            else -> launchSetup()
        }
    }

    private fun launchSetup() {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        val handler = Handler()

        // On the first launch the setup screen opens after a short delay with a fade.
        if (!preferences.getBoolean("splashLoaded", false)) {
            handler.postDelayed({
                startActivity(Intent(this, SimpleSetupActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }, 500L)
            // The flag is saved at once, not when the delayed start runs, so later launches take
            // the direct branch.
            preferences.edit().putBoolean("splashLoaded", true).apply()
        } else {
            val intent = Intent(this, SimpleSetupActivity::class.java)
            // Passes this activity's extras on, and REORDER_TO_FRONT brings an existing setup
            // activity forward instead of stacking another.
            intent.putExtras(getIntent())
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }
    }

}
