/*
 * Runs a login screen that gathers ad consent, shows an adaptive banner, checks for an immediate
 * in-app update, and passes the entered nick and password to WebViewActivity. A login can start
 * from the button or from the Done key on either field. All three paths run checkFormIsValid,
 * which stores the trimmed values in the username and password fields and in shared preferences,
 * and then setInterstitialAdMob loads an interstitial. WebViewActivity is launched, and this
 * activity finishes, once the ad is dismissed or fails to show, or at once if it fails to load.
 * Focus changes and closeKeyboard hide and restore the heart icon, title and text as the keyboard
 * opens and closes.
 */
package com.quavilix.siteleri

import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class MainActivity : AppCompatActivity() {
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned only in checkFormIsValid and read by the ad callbacks. Those callbacks run only
     * after checkFormIsValid has returned true, so both fields are set by the time they are read.
     */
    lateinit var username: String
    lateinit var password: String
    private lateinit var adContainerView: FrameLayout
    private lateinit var adView: AdView
    /**
     * The global layout listener fires on every layout pass, so this flag limits loadBanner to the
     * first pass.
     */
    private var initialLayoutComplete = false
    /**
     * The same request code is passed to both the initial update flow and the resumed update flow.
     */
    private val REQUEST_CODE = 100

    private var appUpdateManager: AppUpdateManager? = null
    private lateinit var consentInformation: ConsentInformation

    /**
     * Converts the container width from pixels to dp for the adaptive banner. If the container has
     * not been laid out yet and its width is 0, the window bounds width is used instead.
     */
    private fun getAdSize(): AdSize {
        val windowMetrics = this.windowManager.currentWindowMetrics

        val bounds = windowMetrics.bounds
        val widthPixels = adContainerView.width.toFloat()
            .let { if (it == 0f) bounds.width().toFloat() else it }

        val density = resources.displayMetrics.density
        // The result is truncated to an integer, so 1080 px at density 2.75 gives 392.7 and then
        // 392 dp.
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        this.supportActionBar?.hide()

        val params = ConsentRequestParameters
            .Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Both callbacks run asynchronously. The rest of onCreate, including the banner setup,
        // goes ahead without waiting for either of them.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // The form is shown only when the consent status calls for it. Any load or show
                // error is only logged.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this
                ) { loadAndShowError ->
                    // Consent has been gathered.

                    if (loadAndShowError != null) {
                        Log.d(TAG, loadAndShowError.message)
                    }

                }
            },
            {
                //Handle the error
                Log.d(TAG, it.message)
            })

        adContainerView = findViewById(R.id.ad_view_container)
        // Create an AdView and add it to the container.
        adView = AdView(this)
        adContainerView.addView(adView)
        // The listener stays registered after the first call. Loading from inside it means the
        // container has a width by the time getAdSize reads it.
        adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                // The width of adContainerView must be greater than 0 to get accurate screen width.
                loadBanner()
            }
        }
        // The manager must exist before checkUpdates runs here and before inProgressUpdate runs in
        // onResume. onResume always follows onCreate, so it is set in both places.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        checkUpdates()
        setLoginButton()
        usernameInputListeners()
        passwordInputListeners()
        editTextFocusListener()
        getSavedUserInfo()
        setTermsText()
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any orientation request so no fixed orientation is left in place when the
        // activity is destroyed.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so that an immediate update that is still in progress, for example
        // after the user left the update screen, is shown again.
        inProgressUpdate()

    }

    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Starts the full-screen update flow only when an update is available and the immediate type
     * is allowed. No failure listener is attached, so a failed info request does nothing.
     */
    private fun checkUpdates() {
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        if (appUpdateInfoTask != null) {
            appUpdateInfoTask.addOnSuccessListener {
                if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    appUpdateManager?.startUpdateFlowForResult(
                        it,
                        AppUpdateType.IMMEDIATE,
                        this, REQUEST_CODE
                    )
                }
            }
        }
    }

    private fun inProgressUpdate() {
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        if (appUpdateInfoTask != null) {
            appUpdateInfoTask.addOnSuccessListener {
                // Matches only an immediate update that was already started and has not finished.
                if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager?.startUpdateFlowForResult(
                        it,
                        AppUpdateType.IMMEDIATE,
                        this, REQUEST_CODE
                    )
                }
            }
        }
    }


    /**
     * The ad unit comes from a string resource, and the size is computed when this runs, which is
     * after the first layout.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.banner)
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    /**
     * Starts a new interstitial load on every valid submission. Both load outcomes end in
     * navigation: a failure goes straight to WebViewActivity, and a success shows the ad at once.
     */
    private fun setInterstitialAdMob() {
        var adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this,
            getString(R.string.interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    Log.d(TAG, adError.toString())
                    mInterstitialAd = null
                    // Passes the same two extras under the same keys as the dismissal path in
                    // showInterstitialAd. Finishing afterwards removes the login screen from the
                    // back stack.
                    Intent(this@MainActivity, WebViewActivity::class.java).also {
                        it.putExtra("username", username)
                        it.putExtra("password", password)
                        startActivity(it)
                    }
                    finish()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    showInterstitialAd()

                }
            })
    }

    /**
     * The callback is attached before show so that dismissal, or a failure to show, is observed.
     * Both outcomes lead to the same navigation.
     */
    private fun showInterstitialAd() {

        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad dismissed fullscreen content.")
                    // An interstitial is shown only once, so the reference is dropped before
                    // moving on.
                    mInterstitialAd = null

                    Intent(this@MainActivity, WebViewActivity::class.java).also {
                        it.putExtra("username", username)
                        it.putExtra("password", password)
                        startActivity(it)
                    }
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, adError.toString())
                    // Reuses the dismissal handler so the user still reaches WebViewActivity when
                    // the ad cannot be displayed.
                    onAdDismissedFullScreenContent()
                }
            }
            mInterstitialAd?.show(this)
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * The spinner is hidden at start. A click replaces the label and icon with the spinner. On a
     * valid form the spinner stays until the activity finishes; on an invalid form the label,
     * arrow and hidden spinner are restored.
     */
    private fun setLoginButton() {

        findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).hide()

        findViewById<Button>(R.id.loginButton).setOnClickListener {
            findViewById<Button>(R.id.loginButton).text = ""
            findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).show()
            if (checkFormIsValid()) {
                setInterstitialAdMob()
            } else {
                findViewById<Button>(R.id.loginButton).text = "Sohbete Katıl"
                findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.arrow_right,
                    0
                )
                findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).hide()
            }
        }
    }

    /**
     * Both values are trimmed, and only the nick is required, so an empty password passes. For
     * example, "  ali  " becomes "ali" and passes, while "   " becomes empty and fails. On success
     * it stores both values in the fields and in preferences, then closes the keyboard.
     */
    private fun checkFormIsValid(): Boolean {
        var username = findViewById<TextInputEditText>(R.id.usernameTextInputEditText).text.toString()
            .trim()
        var password =
            findViewById<TextInputEditText>(R.id.passwordTextInputEditText).text.toString()
                .trim()

        // Shows an inline error on the field and a dialog, then returns before anything is stored.
        if (username.isEmpty()) {
            findViewById<TextInputEditText>(R.id.usernameTextInputEditText).error =
                "Lütfen Nick Giriniz."

            val builder = AlertDialog.Builder(this)
            builder.setTitle("Lütfen Nick Giriniz")
            builder.setMessage("Nick/Rumuz kısmı boş bırakılamaz.")
            // Dismissing the dialog moves focus back to the nick field and opens the keyboard
            // there.
            builder.setPositiveButton("Tamam") { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()
                // Focus on the username EditText
                focusUsernameInput(findViewById<TextInputEditText>(R.id.usernameTextInputEditText))

            }
            builder.show()

            return false
        }

        // The qualifier is needed because the local variables above shadow the class properties of
        // the same names.
        this@MainActivity.username = username
        this@MainActivity.password = password
        saveUserInfo(username)
        saveUserPassword(password)
        closeKeyboard(findViewById<TextInputEditText>(R.id.usernameTextInputEditText))
        return true
    }

    /**
     * Shows the keyboard only if focus was actually gained and the input method is not already
     * accepting text.
     */
    private fun focusUsernameInput(usernameInput: View) {
        // Request focus on the EditText
        val hasFocus = usernameInput.requestFocus()

        // If the EditText has focus, show the keyboard
        if (hasFocus) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (!imm.isAcceptingText) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    private fun usernameInputListeners() {

        // Repeats the login button sequence when Done is pressed. It returns true only for
        // IME_ACTION_DONE, so other editor actions fall through to default handling.
        findViewById<TextInputEditText>(R.id.usernameTextInputEditText).setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                findViewById<Button>(R.id.loginButton).text = ""
                findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).show()
                if (checkFormIsValid()) {
                    setInterstitialAdMob()
                } else {
                    findViewById<Button>(R.id.loginButton).text = "Sohbete Katıl"
                    findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.arrow_right,
                        0
                    )
                    findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).hide()
                }

                handled = true
            }
            handled
        }
    }

    private fun passwordInputListeners() {
        // Same Done handling as the nick field, so either field can submit the form.
        findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                findViewById<Button>(R.id.loginButton).text = ""
                findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).show()
                if (checkFormIsValid()) {
                    setInterstitialAdMob()
                } else {
                    findViewById<Button>(R.id.loginButton).text = "Sohbete Katıl"
                    findViewById<Button>(R.id.loginButton).setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.arrow_right,
                        0
                    )
                    findViewById<ContentLoadingProgressBar>(R.id.loginProgressBar).hide()
                }

                handled = true
            }
            handled
        }
    }

    /**
     * Gaining focus hides the header views to make room for the keyboard. Losing focus calls
     * closeKeyboard, which brings them back.
     */
    private fun editTextFocusListener() {

        findViewById<TextInputEditText>(R.id.usernameTextInputEditText).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    closeKeyboard(view)
                } else {
                    findViewById<ImageView>(R.id.heartIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.loginTitle).visibility = View.GONE
                    findViewById<TextView>(R.id.loginText).visibility = View.GONE
                }
            }

        findViewById<TextInputEditText>(R.id.passwordTextInputEditText).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    closeKeyboard(view)
                } else {
                    // Only the password field asks for the keyboard explicitly when it gains
                    // focus.
                    var imm =
                        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(view, 0)
                    findViewById<ImageView>(R.id.heartIcon).visibility = View.GONE
                    findViewById<TextView>(R.id.loginTitle).visibility = View.GONE
                    findViewById<TextView>(R.id.loginText).visibility = View.GONE
                }
            }
    }

    /**
     * Hides the keyboard using the given view's window token. It also restores the header views,
     * undoing the focus-gained branch above.
     */
    private fun closeKeyboard(view: View) {
        var imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        findViewById<ImageView>(R.id.heartIcon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginText).visibility = View.VISIBLE
    }

    /**
     * Writes to the same preferences file and key that getSavedUserInfo reads. apply saves in the
     * background and does not report the result.
     */
    private fun saveUserInfo(username: String) {
        // Create a SharedPreferences to store the user information
        val sharedPreferences = getSharedPreferences("KullaniciBilgileri", Context.MODE_PRIVATE)

        // Create an editor to write the user information
        val editor = sharedPreferences.edit()

        // Save the user information
        editor.putString("username", username)

        // Apply the changes
        editor.apply()
    }

    /**
     * Uses the same file as saveUserInfo but a separate key, so each value can be written on its
     * own.
     */
    private fun saveUserPassword(password: String) {
        // Create a SharedPreferences to store the user information
        val sharedPreferences = getSharedPreferences("KullaniciBilgileri", Context.MODE_PRIVATE)

        // Create an editor to write the user information
        val editor = sharedPreferences.edit()

        // Save the user information
        editor.putString("password", password)
        // Apply the changes
        editor.apply()
    }

    private fun getSavedUserInfo() {
        // Read the stored user information
        val sharedPreferences = getSharedPreferences("KullaniciBilgileri", Context.MODE_PRIVATE)

        // The empty-string defaults leave both fields blank on the first run, before anything has
        // been saved.
        var username = sharedPreferences.getString("username", "")
        var password = sharedPreferences.getString("password", "")

        findViewById<TextInputEditText>(R.id.usernameTextInputEditText).setText(username)
        findViewById<TextInputEditText>(R.id.passwordTextInputEditText).setText(password)

    }

    /**
     * Opens UserTerms on top of this activity, which stays in place, so returning brings the user
     * back to the filled form.
     */
    private fun setTermsText() {

        findViewById<TextView>(R.id.termsText).setOnClickListener {

            Intent(this@MainActivity, UserTerms::class.java).also {

                startActivity(it)
            }


        }
    }

    // Handle the logic when the back button is pressed
    override fun onBackPressed() {
        // Move the app to the back without closing the activity
        moveTaskToBack(true)
    }



}
