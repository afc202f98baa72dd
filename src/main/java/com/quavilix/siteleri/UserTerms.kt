/*
 * Shows the terms of use, an HTML string resource, in a WebView whose client hides the loading
 * spinner once the page has finished loading.
 */
package com.quavilix.siteleri

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar

class UserTerms : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_terms)

        val webView = findViewById<WebView>(R.id.webViewUserTerms)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ContentLoadingProgressBar>(R.id.contentLoadingProgressBarUserTerms).hide()
            }
        }
        // The markup comes straight from the resource, and JavaScript is left at the WebView
        // default of off, unlike the chat screen.
        webView.loadDataWithBaseURL(null, getString(R.string.user_terms), "text/html", "UTF-8", null)
    }
}
