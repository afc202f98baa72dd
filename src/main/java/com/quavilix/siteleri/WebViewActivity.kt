/*
 * Opens the chat site in a WebView with JavaScript on, logged in with the nick and password that
 * the login screen put into the starting intent as "username" and "password" extras. Both are
 * added to the chat URL resource as the nick and password query parameters. A progress bar shows
 * until the client reports a finished page.
 */
package com.quavilix.siteleri

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ContentLoadingProgressBar>(R.id.contentLoadingProgressBar).hide()
            }
        }
        // The chat site for the nick and password given on the login screen
        val chatUrl = Uri.parse(getString(R.string.chat_url)).buildUpon()
            .appendQueryParameter("nick", intent.getStringExtra("username"))
            .appendQueryParameter("password", intent.getStringExtra("password"))
            .build()
        // appendQueryParameter percent-encodes each value, so "ayşe & can" stays one nick
        // parameter and decodes back unchanged.
        webView.loadUrl(chatUrl.toString())
    }
}
