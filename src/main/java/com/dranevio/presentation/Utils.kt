/*
 * Collects Kotlin extension helpers for fragments and views: a cached log tag, layout inflation,
 * dp conversion, system intents, cache clearing, dialog builders, fade animations, a settings
 * popup and an enum parser. Nearly every dialog helper passes its arguments to showDialog, which
 * builds a styled MaterialAlertDialogBuilder and wires the optional button callbacks.
 * checkPermission chooses among three paths: it runs the granted callback, shows a rationale
 * dialog that then requests the permission, or requests directly. showErrorDialogWithRetry maps
 * interceptor exception types to the matching retry dialog. The Fragment helpers call
 * requireContext or requireActivity, so they must run while the fragment is attached.
 */
package com.dranevio.presentation

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dranevio.R
import com.dranevio.databinding.CustomPopupLayoutBinding
import com.dranevio.di.interceptors.NetworkUnavailableException
import com.dranevio.di.interceptors.NoInternetConnectionException
import com.dranevio.di.interceptors.ServerErrorException
import com.dranevio.di.interceptors.ServerUnavailableErrorException
import com.dranevio.presentation.adapters.SettingsPopupMenuAdapter
import com.dranevio.presentation.local.models.PopupMenuModel
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/// Nested UI

inline fun <reified T> logTag(): ReadOnlyProperty<T, String> {
    // Each delegate instance computes the tag once, on first read, and reuses it after that. The
    // name comes from the reified type argument, so it is the simple class name of T as written at
    // the call site.
    return object : ReadOnlyProperty<T, String> {
        private var tag = ""

        override fun getValue(thisRef: T, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = T::class.java.simpleName
            }
            return tag
        }
    }
}

/**
 * Passing this as the root lets the inflated view get the parent's LayoutParams. With the default
 * attachToParent false, the view comes back unattached so the caller can add it, as an adapter
 * must.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToParent: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToParent)

/// Base UX

fun Context.convertDpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * The intent opens the system details screen for this app's own package, where the user can change
 * permissions. FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
 */
fun Fragment.openAppSettings() {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", requireActivity().packageName, null)
    )
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Fragment.openEmailClient(screenName: String) {
    try {
        val mailTo = String.format(
            "mailto:%s?",
            getString(R.string.contact_us_email)
        )
        val subject = String.format(
            "%s%s %s",
            getString(R.string.email_contact_us_subject_prefix),
            getString(R.string.app_name),
            getString(R.string.email_contacts_us_title)
        )

        val enhancedMessageBody = String.format(
            "&body=%s",
            getString(R.string.email_contact_us_body)
        )

        // The final URI is three strings joined with nothing between them: "mailto:<address>?",
        // then the subject string, then "&body=<body>".
        val encodedMailTo = String.format(
            "%s%s%s",
            mailTo,
            subject,
            enhancedMessageBody
        )

        val uri = Uri.parse(encodedMailTo)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showDialog(
            R.string.email_client_error_title,
            R.string.email_client_error_message,
            R.string.ok
        )
    }
}

/**
 * Only the direct entries of cacheDir are deleted. File.delete returns false for a non-empty
 * directory, so such directories and their contents stay. listFiles returns null on an I/O error,
 * and then nothing is deleted.
 */
fun Context.clearAppCache() {
    val dir: File? = this.cacheDir
    if (dir != null) {
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                file.delete()
            }
        }
    }
}

/**
 * The negative button is added only when negativeButtonText is given. isDialogCancelable controls
 * both back-press cancelling and outside-touch cancelling. Cancelling the dialog runs neither
 * callback.
 */
fun Fragment.showDialog(
    title: Int,
    message: Int,
    positiveButtonText: Int,
    negativeButtonText: Int? = null,
    isDialogCancelable: Boolean = true,
    positiveCallback: (() -> Unit)? = null,
    negativeButtonCallback: (() -> Unit)? = null
) {
    val alertDialogBuilder = MaterialAlertDialogBuilder(
        requireContext(),
        R.style.AlertDialogCustom
    )
    alertDialogBuilder.setTitle(title)
    alertDialogBuilder.setMessage(message)
    alertDialogBuilder.setPositiveButton(
        positiveButtonText,
        { _, _ -> positiveCallback?.invoke() }
    )
    negativeButtonText?.let {
        alertDialogBuilder.setNegativeButton(it)
        { _, _ -> negativeButtonCallback?.invoke() }
    }

    alertDialogBuilder.setCancelable(isDialogCancelable)
    val alertDialog = alertDialogBuilder.create()
    alertDialog?.setCanceledOnTouchOutside(isDialogCancelable)
    alertDialog?.show()
}

/**
 * This is the rationale dialog for media access. Allow runs the callback, which requests the
 * permission again; Deny only closes the dialog.
 */
private fun Fragment.showMediaAccessPermissionDialog(callback: () -> Unit) {
    showDialog(
        R.string.permission_denied_media_dialog_title,
        R.string.permission_denied_media_dialog_message,
        R.string.allow,
        R.string.deny,
        positiveCallback = callback
    )
}

private fun Fragment.showCameraAccessPermissionDialog(callback: () -> Unit) {
    showDialog(
        R.string.permission_denied_camera_dialog_title,
        R.string.permission_denied_camera_dialog_message,
        R.string.allow,
        R.string.deny,
        positiveCallback = callback
    )
}

/**
 * The title is chosen by the permission string: CAMERA gets the camera title, and every other
 * permission gets the media title. OK sends the user to the app's settings screen.
 */
fun Fragment.showPermissionDeniedAtAllDialog(permission: String) {
    showDialog(
        if (permission == Manifest.permission.CAMERA) R.string.permission_denied_at_all_camera_dialog_title
        else R.string.permission_denied_at_all_media_dialog_title,

        R.string.permission_denied_at_all_dialog_message,
        R.string.ok,
        R.string.cancel,
        positiveCallback = { openAppSettings() }
    )
}

/**
 * Example: if the camera was denied once before, the check fails and
 * shouldShowRequestPermissionRationale returns true. The camera rationale dialog then appears, and
 * Allow calls requestPermissionCallback with CAMERA. On a first request the code goes straight to
 * the else branch.
 */
fun Fragment.checkPermission(
    permission: String,
    callbackIfGranted: () -> Unit,
    requestPermissionCallback: (String) -> Unit
) {
    when {
        ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED -> {
            callbackIfGranted()
        }

        shouldShowRequestPermissionRationale(permission) -> {
            if (permission == Manifest.permission.CAMERA) {
                showCameraAccessPermissionDialog { requestPermissionCallback(permission) }
            } else {
                showMediaAccessPermissionDialog { requestPermissionCallback(permission) }
            }
        }

        else -> {
            requestPermissionCallback(permission)
        }
    }
}


/**
 * The dialog has one button and cannot be cancelled, so the user has to press OK, which runs the
 * optional callback.
 */
fun Fragment.showBasicErrorDialog(positiveCallback: (() -> Unit)? = null) {
    showDialog(
        R.string.basic_alert_dialog_title,
        R.string.basic_alert_dialog_message,
        R.string.ok,
        isDialogCancelable = false,
        positiveCallback = positiveCallback
    )
}

fun Fragment.showNetworkErrorDialog(retryCallback: () -> Unit, cancelCallback: () -> Unit) {
    showDialog(
        R.string.network_error_dialog_title,
        R.string.network_error_dialog_message,
        R.string.try_again,
        R.string.cancel,
        false,
        retryCallback,
        cancelCallback
    )
}

/**
 * This dialog pairs the server error title with the generic basic message. The unavailable variant
 * below uses the server-specific message instead.
 */
fun Fragment.showServerErrorDialog(retryCallback: () -> Unit, cancelCallback: () -> Unit) {
    showDialog(
        R.string.server_error_dialog_title,
        R.string.basic_alert_dialog_message,
        R.string.try_again,
        R.string.cancel,
        false,
        retryCallback,
        cancelCallback
    )
}

fun Fragment.showServerUnavailableErrorDialog(
    retryCallback: () -> Unit,
    cancelCallback: () -> Unit
) {
    showDialog(
        R.string.server_error_dialog_title,
        R.string.server_error_dialog_message,
        R.string.try_again,
        R.string.cancel,
        false,
        retryCallback,
        cancelCallback
    )
}

/**
 * A missing connection shows the same dialog as a network that is unavailable.
 */
fun Fragment.showNoInternetConnectionDialog(retryCallback: () -> Unit, cancelCallback: () -> Unit) {
    showNetworkErrorDialog(retryCallback, cancelCallback)
}

fun Fragment.showFeedbackSubmitDialog() {
    showDialog(
        R.string.feedback_submitted_dialog_title,
        R.string.feedback_submitted_dialog_message,
        R.string.ok
    )
}

/// View UX

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

/**
 * Alpha is reset to 0 before the view is made visible, so the fade always starts from transparent.
 * setListener(null) is needed because ViewPropertyAnimator keeps its listener. Without it, a
 * listener left by hideWithAlphaAnimation would set the view to GONE when this fade ends.
 */
fun View.showWithAlphaAnimation(duration: Long = 1000) {
    alpha = 0f
    show()
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(null)
}

/**
 * The view stays VISIBLE while it fades and becomes GONE only when the animation ends. It keeps
 * alpha 0 afterwards, so a plain show() alone leaves it invisible.
 */
fun View.hideWithAlphaAnimation(duration: Long = 1000) {
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                hide()
            }
        })
}

/**
 * matches() requires the whole string to fit the platform email pattern, not just a part of it.
 */
fun isValidEmail(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * The URL is parsed exactly as given and handed to whichever app handles ACTION_VIEW for it.
 */
fun Fragment.openExternalUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Each item is copied with a wrapped callback, so the original action runs first and an open popup
 * is then dismissed. focusable is set to true so the popup takes input.
 */
fun Fragment.openSettingsPopUp(
    targetView: View,
    items: List<PopupMenuModel>
) {
    val binding = CustomPopupLayoutBinding.inflate(layoutInflater)
    val customView = binding.root

    val popupWindow = PopupWindow(customView)
    val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    val windowWidth = resources.getDimensionPixelOffset(
        R.dimen.settings_popup_window_width_offset
    )
    val xOffset = resources.getDimensionPixelOffset(
        R.dimen.settings_popup_window_x_offset
    )
    val yOffset = resources.getDimensionPixelOffset(
        R.dimen.settings_popup_window_y_offset
    )

    // Wrap each item's callback so the popup closes after a click
    val updatedItems = items.map { item ->
        item.copy(
            clickCallback = {
                item.clickCallback()
                if (popupWindow.isShowing) popupWindow.dismiss()
            }
        )
    }

    val adapter = SettingsPopupMenuAdapter(updatedItems)
    binding.settingsMenuRecyclerview.layoutManager =
        LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
    AppCompatResources.getDrawable(requireContext(), R.drawable.recycler_divider)?.let { drawable ->
        itemDecoration.setDrawable(drawable)
    }
    binding.settingsMenuRecyclerview.addItemDecoration(itemDecoration)
    binding.settingsMenuRecyclerview.adapter = adapter

    popupWindow.contentView = customView
    // The content is measured with unconstrained specs before measuredHeight is read below.
    // Without that, the height would be 0.
    customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    popupWindow.isFocusable = true

    popupWindow.width = windowWidth
    popupWindow.height = View.MeasureSpec.makeMeasureSpec(
        customView.measuredHeight,
        View.MeasureSpec.UNSPECIFIED
    )
    // Both offsets are the anchor's height minus a dimension. Example: a 48px anchor with an x
    // offset of 40px places the popup 8px to the right of the anchor's left edge.
    popupWindow.showAsDropDown(targetView, targetView.height - xOffset, targetView.height - yOffset)
}

/**
 * Each known interceptor exception gets its own retry and cancel dialog. Any other error gets the
 * basic dialog, which offers no retry, and its OK button runs cancelCallback.
 */
fun Fragment.showErrorDialogWithRetry(
    error: Throwable,
    retryCallback: () -> Unit,
    cancelCallback: () -> Unit
) {
    when (error) {
        is NetworkUnavailableException -> {
            showNetworkErrorDialog(retryCallback, cancelCallback)
        }

        is ServerErrorException -> {
            showServerErrorDialog(retryCallback, cancelCallback)
        }

        is ServerUnavailableErrorException -> {
            showServerUnavailableErrorDialog(retryCallback, cancelCallback)
        }

        is NoInternetConnectionException -> {
            showNoInternetConnectionDialog(retryCallback, cancelCallback)
        }

        else -> {
            showBasicErrorDialog(cancelCallback)
        }
    }
}
/**
 * The name must match a constant exactly, including case. A name that matches no constant makes
 * enumValueOf throw IllegalArgumentException, and default is returned instead.
 */
inline fun <reified T : Enum<T>> valueOf(type: String, default: T): T =
    try {
        enumValueOf(type)
    } catch (e: IllegalArgumentException) {
        default
    }
