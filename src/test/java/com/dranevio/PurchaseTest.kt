/*
 * Drives the subscription flow through AppDriver, with PurchasesTestControl deciding how the store
 * behaves and SkyServer answering the network ping. The tests open the purchase screen from the
 * image chooser, check the prices and trial texts, buy or fail to buy, then check the
 * BillingManager plan, the "subscription" preference, the static ImageProcessingFragment flag, the
 * AppsFlyer events and whether the ad banner and purchase button are hidden. The getters look up
 * the driver and Koin on every access, so they keep working after the restart test starts the app
 * again. Slow work runs on real threads, so await() polls while idling the main looper.
 */
package com.dranevio

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.appsflyer.AppsFlyerLib
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.local.repos.Subscription
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.revenuecat.purchases.PurchasesTestControl
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private val app = ApplicationProvider.getApplicationContext<DraneVioApp>()
    private val prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    private lateinit var driver: AppDriver
    /**
     * Getters, so they follow driver when startToChooser() replaces it after the restart.
     */
    private val activity get() = driver.activity
    private val nav get() = driver.nav
    /**
     * Resolved from Koin on each read, so it reaches the new BillingManager after Koin is
     * restarted.
     */
    private val plan get() = GlobalContext.get().get<BillingManager>().subscriptionPlan.value

    @After
    fun tearDown() {
        stopKoin()
        PurchasesTestControl.reset()
        // A static flag outlives the test within the JVM, so it is reset here along with the store
        // control.
        ImageProcessingFragment.subscriptionStatus = false
        SkyServer.stop()
    }

    @Test
    fun buyingProFromTheChooserUnlocksTheAppAlsoAfterARestart() {
        SkyServer.start()
        openPurchaseScreen()
        assertEquals("7.49USD / month", text(R.id.month_price))
        assertEquals("49.99USD / year", text(R.id.tv_year))
        // 49.99 against 12 × 7.49 = 89.88 is a saving of about 44.4 %, shown as 44; the monthly
        // figure 49.99 / 12 = 4.1658 is shown as 4.16, cut off rather than rounded.
        assertEquals("- 44%", text(R.id.offer_text))
        assertEquals("Only 4.16USD / month", text(R.id.tv_month_text))
        assertEquals(6, activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.options_list).adapter!!.itemCount)

        // Purchases are not yet set to succeed, so this tap must leave the screen, the plan and
        // the stored value unchanged.
        tap(R.id.purchase_submit_button)
        assertEquals(R.id.purchaseFragment, nav.currentDestination?.id)
        assertEquals(SubscriptionPlan.FREE, plan)
        assertEquals(null, prefs.getString("subscription", null))

        PurchasesTestControl.purchasesSucceed = true
        PurchasesTestControl.activeEntitlements += "pro"
        tap(R.id.purchase_submit_button)
        assertEquals(R.id.chooseImageFragment, nav.currentDestination?.id)
        assertBilling(View.GONE)
        assertEquals(SubscriptionPlan.PRO, plan)
        assertEquals("PRO", prefs.getString("subscription", null))
        assertTrue(ImageProcessingFragment.subscriptionStatus)
        // The default choice is the yearly plan without a trial, and the revenue event carries its
        // price as a Float.
        val events = AppsFlyerLib.getInstance().loggedEvents.takeLast(2)
        assertEquals(listOf("yearly_subscription_without_trial", "revenue_generated_by_user"), events.map { it.first })
        assertEquals(49.99f, events[1].second!!["af_revenue"])

        // The next processing screen re-taps the chosen sky only where its list has a holder.
        val processing = driver.toCutout().viewModel
        // With PRO active, the image shown must have the same pixels as the one without a
        // watermark.
        assertTrue(processing.backgroundlessImageProperty.value!!.sameAs(processing.backgroundlessImageWithoutWaterMarkProperty.value))

        // Tears the activity down and reruns the application's onCreate on the same instance, as a
        // restart would, while the stored preferences remain.
        driver.controller.pause().stop().destroy()
        stopKoin()
        app.onCreate()
        startToChooser()
        // Before the store answers, the stored PRO alone hides billing; after four seconds of
        // looper time the store check has run and still confirms PRO.
        assertBilling(View.GONE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(SubscriptionPlan.PRO, plan)
        assertBilling(View.GONE)
    }

    @Test
    fun storeWithoutTheEntitlementTurnsAStoredProBackToFree() {
        SkyServer.start()
        // commit() writes synchronously, so the value is stored before the app starts.
        prefs.edit().putString("subscription", "PRO").commit()
        startToChooser()
        assertBilling(View.GONE)
        // Within four seconds of looper time the store reports no pro entitlement, billing
        // reappears and the stored value falls back to FREE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertBilling(View.VISIBLE)
        assertEquals("FREE", prefs.getString("subscription", null))
    }

    @Test
    fun trialSwitchAndPlanChoiceSetTheTextsAndThePackageBought() {
        SkyServer.start()
        openPurchaseScreen()
        assertEquals("49.99USD per year, cancel anytime.", text(R.id.trial_description_two))
        // Turning the trial on shows the first description and rewrites the second for the yearly
        // price; picking the monthly plan then switches it to the monthly price.
        tap(R.id.switcher)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trial_description_one).visibility)
        assertEquals("Free trial, then 49.99USD per year.", text(R.id.trial_description_two))
        tap(R.id.cl_monthly_purchase)
        assertEquals("Free trial, then 7.49USD per month.", text(R.id.trial_description_two))

        PurchasesTestControl.purchasesSucceed = true
        tap(R.id.purchase_submit_button)
        // The event logged just before the revenue event names the package bought, here monthly
        // with a trial.
        assertEquals("monthly_subscription_trial", AppsFlyerLib.getInstance().loggedEvents.takeLast(2)[0].first)
    }

    @Test
    fun failedPingOffersTryAgainAndAnOfferingWithoutATrialProductCloses() {
        // No SkyServer is running, so the ping fails and a Try again dialog appears.
        startToChooser()
        tap(R.id.purchase_btn)
        val networkDialog = awaitDialog()
        assertEquals("Try again", networkDialog.getButton(DialogInterface.BUTTON_POSITIVE).text)

        SkyServer.start()
        // The store now lacks the monthly trial product, so the retry, which reaches the server,
        // ends in an error dialog with the purchase view hidden, and that dialog's button leads
        // back to the chooser.
        PurchasesTestControl.withdrawnProducts += Subscription.MONTHLY_TRIAL.id
        networkDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for a showing AlertDialog other than the network one.
        val errorDialog = await { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it != networkDialog && it.isShowing } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchase_view).visibility)
        errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.chooseImageFragment, nav.currentDestination?.id)
    }

    private fun startToChooser() {
        driver = AppDriver().toChooser()
    }

    private fun openPurchaseScreen() {
        startToChooser()
        tap(R.id.purchase_btn)
        assertEquals(R.id.purchaseFragment, nav.currentDestination?.id)
        // Polled, since the purchase view may turn visible only after background work; await
        // returns once it is visible.
        await { activity.findViewById<View>(R.id.purchase_view).takeIf { it.visibility == View.VISIBLE } }
    }

    private fun assertBilling(visibility: Int) = listOf(R.id.ad_banner, R.id.purchase_btn)
        .forEach { assertEquals(visibility, activity.findViewById<View>(it).visibility) }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitDialog() = await { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }

    /** Work on Dispatchers.IO (the splash's wait, the ping) runs on real threads. */
    private fun <T : Any> await(value: () -> T?): T {
        // Gives up after 15 s of wall time, checking every 50 ms and idling the main looper in
        // between, and returns the first non-null value.
        val end = System.currentTimeMillis() + 15_000
        var result = value()
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            result = value()
        }
        return result ?: throw AssertionError("not reached in 15 s")
    }
}
