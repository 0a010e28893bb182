/*
 * Shows a dialog that checks whether the device is near an unlock spot. It first asks for fine
 * location permission with Dexter; a grant starts checkLocation, a rationale request opens a
 * second dialog, and a denial shows a toast and closes. checkLocation fetches the device location
 * and the spot list in parallel, checks them with isValidLocation, and reports success to the host
 * activity. Every check coroutine runs on the main thread under one job that is cancelled when the
 * dialog is cancelled or destroyed.
 */
package jp.co.daltetix.tenkinokowallpaper.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.net.UnknownHostException
import jp.co.daltetix.tenkinokowallpaper.R
import jp.co.daltetix.tenkinokowallpaper.component.LocationProvider
import jp.valrivel.sample.locationapplication.component.SpotRepository
import jp.valrivel.sample.locationapplication.model.UnlockSpot
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class LocationCheckDialogFragment : DialogFragment(), CoroutineScope {
    /**
     * Parent of every coroutine launched here, so one cancel stops any running check.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The permission request starts before the dialog is built, and its callbacks may arrive
        // after this method returns.
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    checkLocation()
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    showPermissionRationale(token)
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    // The callback can come after the fragment has detached, when activity is null
                    // and there is nothing to toast on or dismiss.
                    if (activity != null) {
                        Toast.makeText(activity, R.string.location_detect_error, Toast.LENGTH_SHORT).show()
                        dismiss()
                    }
                }
            }).check()
        return AlertDialog.Builder(activity)
            .setView(R.layout.dialog_content)
            .setCancelable(true)
            .create()
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Backing out stops a running lookup, so no toast or listener call follows the cancel.
        job.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A check still running stops with the fragment, e.g. on rotation.
        job.cancel()
    }

    private fun checkLocation() = launch(Dispatchers.Main) {
        // Both lookups run concurrently; a failed one rethrows only from its await, so the failure
        // is caught below instead of failing this coroutine.
        supervisorScope {
            val locationDeferred = async { LocationProvider.getLocation(context) }
            val spotsDeferred = async {
                try {
                    SpotRepository.getUnlockLocations().spot
                } catch (e: Exception) {
                    // This block inherits the main dispatcher from launch, so the toast is shown
                    // on the UI thread.
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
                    throw UnknownHostException() // fail the check when the spots can't be loaded
                }

            }
            try {
                val location = locationDeferred.await()
                val spots = spotsDeferred.await()
                // For example, a null location or an empty spot list gives false, and one spot in
                // range gives true.
                if (isValidLocation(location, spots)) {
                    // Only a host activity that implements the listener is told about success;
                    // otherwise a pass just closes the dialog.
                    if (activity is OnLocationValidatedListener) {
                        (activity as OnLocationValidatedListener).onLocationValidated()
                    }
                } else {
                    Toast.makeText(context, R.string.location_validation_error, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // failures end the check quietly; the dialog is dismissed in finally
            } finally {
                // Runs after a pass, a failed validation and a caught failure alike.
                dismiss()
            }
        }

    }

    /**
     * True only when the location is known and at least one spot's isWithinRange accepts it.
     */
    fun isValidLocation(location: Location?, spots: List<UnlockSpot>): Boolean {
        if (location == null) {
            return false
        }
        return spots.any {
            it.isWithinRange(location)
        }
    }

    private fun showPermissionRationale(token: PermissionToken) {
        AlertDialog.Builder(context)
            .setMessage(R.string.location_reason)
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                // Cancelling ends the pending Dexter request, and dismiss then closes the check
                // dialog as well.
                token.cancelPermissionRequest()
                dismiss()
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // Continuing shows the system permission prompt, and its result comes back to the
                // listener in onCreateDialog.
                token.continuePermissionRequest()
            }
            .setOnDismissListener { token.cancelPermissionRequest() }
            .show()
    }
}
