/*
 * Robolectric tests that start the login screen from the manifest's launcher intent and follow the
 * intents it starts into WebViewActivity and UserTerms. Each step drains the main looper, so
 * posted callbacks have run before the asserts, among them the load failure that
 * InterstitialAd.load posts here. Where a test needs a fake interstitial or a counting Play update
 * manager, it reaches private MainActivity members by reflection. Renaming those members breaks
 * the tests with NoSuchFieldException or NoSuchMethodException.
 */
package com.quavilix.siteleri

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks already due on the main looper, so work posted by clicks and ad loads
     * finishes before the next assert.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Asserts that the manifest's launcher is MainActivity, then builds it with that intent.
     * setup() runs create, start, postCreate, resume and visible before the looper is drained.
     */
    private fun start(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().also { idle() }
    }

    /**
     * Asserts that the manifest resolves the intent to the expected class, so an undeclared
     * activity or a wrong target fails here, with a NullPointerException when nothing resolves.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun Activity.nick() = findViewById<TextInputEditText>(R.id.usernameTextInputEditText)
    private fun Activity.password() = findViewById<TextInputEditText>(R.id.passwordTextInputEditText)
    private fun Activity.button() = findViewById<Button>(R.id.loginButton)
    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun startShowsLoginScreenAndAsksForBanner() {
        val activity = start()
        assertEquals("Sohbete Katıl", activity.button().text.toString())
        // compoundDrawables is ordered left, top, right, bottom, so index 2 checks that the
        // right-hand icon is present.
        assertNotNull(activity.button().compoundDrawables[2])
        assertEquals(View.GONE, activity.visibility(R.id.loginProgressBar))
        // The banner is expected as the first child of the container, and any other view there
        // fails the cast.
        val adView = activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.banner), adView.adUnitId)
    }

    @Test
    fun startFillsInTheLoginSavedAtTheLastJoin() {
        // commit() stores the values at once, before start() lets MainActivity read this
        // preferences file.
        app.getSharedPreferences("KullaniciBilgileri", Context.MODE_PRIVATE).edit()
            .putString("username", "ali").putString("password", "gizli").commit()
        val activity = start()
        assertEquals("ali", activity.nick().text.toString())
        assertEquals("gizli", activity.password().text.toString())
    }

    /**
     * Types into both fields, clicks join and drains the looper, then expects the screen to be
     * finishing already, since the interstitial load fails through a posted callback.
     * nextStartedActivity removes the intent from the queue. If nothing was started, its null
     * fails the non-null return at once.
     */
    private fun join(nick: String, password: String): Intent {
        val activity = start()
        activity.nick().setText(nick)
        activity.password().setText(password)
        activity.button().performClick()
        idle()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun joinSavesTheLoginAndOpensTheChat() {
        // The nick's outer spaces are dropped while its inner space and & are kept, both in the
        // extras and in the saved login.
        val intent = join(" ayşe & can ", "p@ss 1")
        assertEquals("ayşe & can", intent.getStringExtra("username"))
        assertEquals("p@ss 1", intent.getStringExtra("password"))
        val prefs = app.getSharedPreferences("KullaniciBilgileri", Context.MODE_PRIVATE)
        assertEquals("ayşe & can", prefs.getString("username", null))
        assertEquals("p@ss 1", prefs.getString("password", null))
    }

    /** An interstitial that loaded but fails to show, as Google's ads report it. */
    class AdThatFailsToShow : InterstitialAd() {
        var callback: FullScreenContentCallback? = null
        override fun getFullScreenContentCallback() = callback
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
        /**
         * Reports the failure to whatever callback MainActivity set, so that callback must be set
         * before show, or this throws NullPointerException.
         */
        override fun show(activity: Activity) = callback!!.onAdFailedToShowFullScreenContent(AdError())
    }

    @Test
    fun joinOpensTheChatWhenTheLoadedAdFailsToShow() {
        val activity = start()
        activity.username = "ali"
        activity.password = "gizli"
        // InterstitialAd.load here only ever reports a failure, so a loaded ad can only come from
        // setting this field.
        MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.set(activity, AdThatFailsToShow())
        // Shows the ad directly, without a click, so the failure callback alone must finish the
        // screen and start the chat with username "ali".
        MainActivity::class.java.getDeclaredMethod("showInterstitialAd").apply { isAccessible = true }.invoke(activity)
        assertTrue(activity.isFinishing)
        assertEquals("ali", shadowOf(activity).nextStartedActivity.getStringExtra("username"))
    }

    @Test
    fun chatOpensTheSiteForTheNickAndShowsProgressUntilLoaded() {
        val chat = open(WebViewActivity::class.java, join("ayşe & can", "p@ss 1"))
        val webView = chat.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView records the URL instead of loading it, so onPageFinished is called
        // by hand below.
        val loaded = shadowOf(webView).lastLoadedUrl
        val url = Uri.parse(loaded)
        assertTrue(loaded.startsWith(chat.getString(R.string.chat_url)))
        // The decoded query parameters match the typed values, so the & and the space survive the
        // URL encoding.
        assertEquals("ayşe & can", url.getQueryParameter("nick"))
        assertEquals("p@ss 1", url.getQueryParameter("password"))
        assertEquals(View.VISIBLE, chat.visibility(R.id.contentLoadingProgressBar))
        shadowOf(webView).webViewClient.onPageFinished(webView, loaded)
        idle()
        assertEquals(View.GONE, chat.visibility(R.id.contentLoadingProgressBar))
    }

    @Test
    fun emptyNickShowsErrorAndDialogAndRestoresTheButton() {
        val activity = start()
        activity.nick().setText("  ")
        activity.button().performClick()
        idle()
        assertEquals("Lütfen Nick Giriniz.", activity.nick().error)
        assertEquals("Sohbete Katıl", activity.button().text.toString())
        assertNotNull(activity.button().compoundDrawables[2])
        assertEquals(View.GONE, activity.visibility(R.id.loginProgressBar))
        assertNull(shadowOf(activity).nextStartedActivity)
        // The cast expects the androidx AlertDialog, and a framework dialog would fail it. Its
        // positive button must close the dialog and return focus to the nick field.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.nick().hasFocus())
    }

    @Test
    fun doneOnTheKeyboardJoinsFromEitherField() {
        val activity = start()
        // Done on the nick field validates as the button does, so the empty nick gives the same
        // error.
        activity.nick().onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals("Lütfen Nick Giriniz.", activity.nick().error)
        activity.nick().setText("ali")
        activity.password().onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        // Only the second attempt is expected to start an activity, so the first queued intent
        // must carry the nick "ali".
        assertEquals("ali", shadowOf(activity).nextStartedActivity.getStringExtra("username"))
    }

    @Test
    fun termsTextOpensTheTerms() {
        val activity = start()
        activity.findViewById<View>(R.id.termsText).performClick()
        val terms = open(UserTerms::class.java, shadowOf(activity).nextStartedActivity)
        val webView = terms.findViewById<WebView>(R.id.webViewUserTerms)
        assertEquals(terms.getString(R.string.user_terms), shadowOf(webView).lastLoadDataWithBaseURL.data)
        assertEquals(View.VISIBLE, terms.visibility(R.id.contentLoadingProgressBarUserTerms))
        // The client ignores the URL it is given, so any URL works when calling onPageFinished by
        // hand.
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        idle()
        assertEquals(View.GONE, terms.visibility(R.id.contentLoadingProgressBarUserTerms))
    }

    @Test
    fun focusOnAFieldHidesTheHeaderAndLeavingItShowsItAgain() {
        val activity = start()
        val header = listOf(R.id.heartIcon, R.id.loginTitle, R.id.loginText)
        // Each field must hide the header when it takes focus and bring the header back once focus
        // moves to the button.
        for (field in listOf(activity.nick(), activity.password())) {
            field.requestFocus()
            assertEquals(listOf(View.GONE, View.GONE, View.GONE), header.map { activity.visibility(it) })
            activity.button().requestFocus()
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), header.map { activity.visibility(it) })
        }
    }

    @Test
    fun backMovesTheAppToTheBackground() {
        val activity = start()
        // Back is expected to move the task behind others without finishing it, so the login
        // screen survives.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }

    /** Play as the library's fake reports it, counting the update flows that the app starts. */
    class Play(val fake: FakeAppUpdateManager) : AppUpdateManager by fake {
        /**
         * Counts only the flows the app starts, while every other call goes to the fake through
         * the delegation.
         */
        var flows = 0
        override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int): Boolean {
            flows++
            return fake.startUpdateFlowForResult(info, type, activity, requestCode)
        }
    }

    @Test
    fun updateFlowStartsWhenPlayReportsAnImmediateUpdateOrOneInProgress() {
        // Built without the launcher intent, and setup() has already resumed it with its own
        // update manager before the counting one is set.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val play = Play(FakeAppUpdateManager(app))
        MainActivity::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(controller.get(), play)
        play.fake.setUpdateAvailable(BuildConfig.VERSION_CODE + 1, AppUpdateType.IMMEDIATE)
        controller.pause().resume()
        idle()
        // A resume while an update is only available starts no flow.
        assertEquals(0, play.flows)
        // checkUpdates, called by reflection, starts the immediate flow for that available update.
        MainActivity::class.java.getDeclaredMethod("checkUpdates").apply { isAccessible = true }.invoke(controller.get())
        idle()
        assertEquals(1, play.flows)
        play.fake.userAcceptsUpdate()
        play.fake.downloadStarts()
        // Once the update is accepted and downloading, the fake reports it as in progress, and a
        // resume is expected to restart the flow, making two.
        controller.pause().resume()
        idle()
        assertEquals(2, play.flows)
    }
}
