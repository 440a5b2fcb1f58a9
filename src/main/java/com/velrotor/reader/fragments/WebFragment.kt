/*
 * A Fragment whose whole view is one WebView created in code; the WebView's client watches load
 * errors and switches once to the fallback page.
 */
package com.velrotor.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows the page of argument extra_url; when it fails to load, the page of extra_fallback_url.
 */
class WebFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        // Read once when the view is made, so the client compares against this same value for the
        // whole life of the view.
        val fallbackUrl = arguments?.getString("extra_fallback_url")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame errors count, so a failing image or script does not replace the
                // page; the URL check stops a loop when the fallback itself fails to load.
                if (request.isForMainFrame && !fallbackUrl.isNullOrBlank() && request.url.toString() != fallbackUrl) {
                    view.loadUrl(fallbackUrl)
                }
            }
        }
        // With no extra_url the WebView stays blank and the fallback is never tried, since no load
        // ever fails.
        arguments?.getString("extra_url")?.let { webView.loadUrl(it) }
        return webView
    }
}
