/*
 * Checks whether the device has a usable network and shows a dialog whose only button closes the
 * app's activities. isNetworkAvailable asks ConnectivityManager, using the capabilities API on
 * Android Q and later and the older NetworkInfo API below it. showConnectionFailedDialog attaches
 * ExitAppOnClickListener to its positive button. Neither function keeps state.
 */
package com.zenrelio.keyboard.connectivity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.zenrelio.keyboard.R

object ConnectivityHelper {

    fun isNetworkAvailable(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let {
            // From Q onward, the answer depends only on the active network's transport being
            // Wi-Fi, Ethernet or cellular, not on whether that network actually reaches the
            // internet.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true ||
                        networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
            } else {
                val activeNetwork = connectivityManager.activeNetworkInfo
                activeNetwork?.isConnectedOrConnecting == true
            }
        }

        // Both branches above return, so this line runs only when the context is null or the
        // service is not a ConnectivityManager.
        return false
    }

    fun showConnectionFailedDialog(activity: Activity, cancelable: Boolean) {
        AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.connection_failed_message))
                .setCancelable(cancelable)
                .setPositiveButton(
                        activity.getString(R.string.connection_failed_exit_button),
                        ExitAppOnClickListener(activity)
                )
                .show()
    }

    private class ExitAppOnClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            activity.finishAffinity()
        }
    }
}
