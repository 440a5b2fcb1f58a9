/*
 * Shows a single TextView, made in code, with the buy_not_available text; ProfileTest expects this
 * screen when no buy web page URL is set.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrotor.reader.R

/**
 * Stand-in for the store's purchase screen, which is not rebuilt here: a plain screen that says
 * purchases are not available.
 */
class BuyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { setText(R.string.buy_not_available) }
}
