/*
 * Base fragment that fills appResources and runs the subclass's injection when attached. Each
 * subscription to showDismissibleDialog shows a new dialog and completes when that dialog is
 * dismissed, whether by OK or otherwise. It needs the fragment to be attached, because
 * requireContext throws otherwise.
 */
package com.velrotor.reader.base

import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.Fragment
import io.reactivex.Completable

/**
 * Base of the app's fragments: injected on attach, with the app's resources at hand.
 */
abstract class BaseFragment : Fragment() {

    /**
     * lateinit, so reading it before onAttach throws.
     */
    lateinit var appResources: AppResources

    abstract fun injectDaggerComponent()

    override fun onAttach(context: Context) {
        // Both steps run before super.onAttach, so the fields are set by the time the base
        // Fragment's attach work runs.
        appResources = ContextHolder.getInstance().appResources
        injectDaggerComponent()
        super.onAttach(context)
    }

    /**
     * Shows an AlertDialog on subscription and completes when the dialog closes.
     */
    fun showDismissibleDialog(title: String, message: String): Completable = Completable.create { emitter ->
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { emitter.onComplete() }
            .show()
    }
}
