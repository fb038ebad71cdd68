/*
 * Shows each observed Throwable's localized message as a short toast, using the given view's
 * context.
 */
package com.zenrelio.keyboard.app.customkeyboard.background

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer

internal class ErrorToastObserver(private val view: View) : Observer<Throwable> {
    override fun onChanged(value: Throwable) = showError(value)

    fun showError(error: Throwable) {
        Toast.makeText(view.context, error.localizedMessage, Toast.LENGTH_SHORT).show()
    }
}
