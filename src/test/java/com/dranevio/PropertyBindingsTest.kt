/*
 * Exercises the property-binding library against real Android widgets under Robolectric. views()
 * builds the same set of widgets twice: with offset 0 directly in the activity, and with offset
 * 100 inside ViewsFragment, which the init block adds to a container with id 1, so each id names
 * one view. The tests bind properties from propertyOf and triggerPropertyOf to those views, change
 * either side, and check that values flow while a binding is live and stop once the fragment's
 * view is destroyed or the activity reaches the given lifecycle event. frame() advances the main
 * looper so posted UI work runs before each check.
 */
package com.dranevio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.github.beldetra.properties.android.BoundAdapter
import com.github.beldetra.properties.androidx.bind
import com.github.beldetra.properties.androidx.bindAdapter
import com.github.beldetra.properties.androidx.bindChecked
import com.github.beldetra.properties.androidx.bindCheckedBidirectionally
import com.github.beldetra.properties.androidx.bindError
import com.github.beldetra.properties.androidx.bindErrorById
import com.github.beldetra.properties.androidx.bindNonNull
import com.github.beldetra.properties.androidx.bindOnTrue
import com.github.beldetra.properties.androidx.bindProgress
import com.github.beldetra.properties.androidx.bindProgressBidirectionally
import com.github.beldetra.properties.androidx.bindSelectionBidirectionally
import com.github.beldetra.properties.androidx.bindTextBidirectionally
import com.github.beldetra.properties.androidx.bindTextInputLayoutErrorById
import com.github.beldetra.properties.androidx.bindVisibility
import com.github.beldetra.properties.androidx.bindVisibilityBidirectionally
import com.github.beldetra.properties.generic.zipWith
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The activity's views use these ids as they are and the fragment's add 100, so CHECK + 100 is the
 * fragment's checkbox; LAYOUT exists only in the fragment, unshifted, and no view gets MISSING.
 */
private const val CHECK = 11
private const val SPINNER = 12
private const val EDIT = 13
private const val BAR = 14
private const val SEEK = 15
private const val PLAIN = 16
private const val LAYOUT = 17
private const val MISSING = 99

/** A plain fragment whose views are built in code. */
class ViewsFragment : Fragment() {
    /**
     * Builds the shared widgets with offset 100 and adds a TextInputLayout holding an EditText,
     * which only this fragment has.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        views(requireContext(), 100).apply {
            addView(TextInputLayout(requireContext()).apply { id = LAYOUT; addView(EditText(context)) })
        }
}

/**
 * Returns a vertical LinearLayout with one widget of each bound kind; the spinner has three items,
 * so selections 0 to 2 are valid, and the plain View is a type that no binding accepts.
 */
private fun views(context: Context, offset: Int) = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    addView(CheckBox(context).apply { id = CHECK + offset })
    addView(Spinner(context).apply { id = SPINNER + offset; adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, listOf("a", "b", "c")) })
    addView(EditText(context).apply { id = EDIT + offset })
    // The horizontal style makes the bar determinate; an indeterminate ProgressBar ignores
    // setProgress, and the bar.progress checks would fail.
    addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { id = BAR + offset })
    addView(SeekBar(context).apply { id = SEEK + offset })
    addView(View(context).apply { id = PLAIN + offset })
}

@RunWith(RobolectricTestRunner::class)
class PropertyBindingsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed activity and
     * fragment.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val fragment = ViewsFragment()

    init {
        activity.setContentView(LinearLayout(activity).apply {
            addView(views(activity, 0))
            addView(FrameLayout(activity).apply { id = 1 })
        })
        // commitNow attaches the fragment synchronously, so its view exists and requireView()
        // works as soon as the constructor returns.
        activity.supportFragmentManager.beginTransaction().add(1, fragment).commitNow()
        frame()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun fragmentBindingsFollowTheirPropertiesUntilTheViewIsDestroyed() {
        val checked = propertyOf(false)
        val progress = propertyOf(10)
        val text = propertyOf("first")
        val error = triggerPropertyOf<Int?>(null)
        val seen = mutableListOf<String?>()
        // The bidirectional forms take either an id, looked up in the fragment's view, or the view
        // itself.
        fragment.bindCheckedBidirectionally(CHECK + 100, checked)
        fragment.bindProgressBidirectionally(SEEK + 100, progress)
        fragment.bindTextBidirectionally(fragment.requireView().findViewById(EDIT + 100), text)
        fragment.bindTextInputLayoutErrorById(LAYOUT, error)
        fragment.bind(text) { seen += it }
        val check = fragment.requireView().findViewById<CheckBox>(CHECK + 100)
        val seek = fragment.requireView().findViewById<SeekBar>(SEEK + 100)
        val edit = fragment.requireView().findViewById<EditText>(EDIT + 100)
        val layout = fragment.requireView().findViewById<TextInputLayout>(LAYOUT)

        // Property to view: each new value must reach its view at once, without frame(); the text
        // binding has already pushed its initial "first".
        checked.value = true
        progress.value = 40
        // The trigger holds a string resource id, and the layout shows the resolved text.
        error.value = R.string.ok
        assertTrue(check.isChecked)
        assertEquals(40, seek.progress)
        assertEquals("first", edit.text.toString())
        assertEquals(activity.getString(R.string.ok), layout.error)
        // View to property: the click flips the checkbox back to false, and the seek bar and edit
        // text write their new values back.
        check.performClick()
        seek.progress = 70
        edit.setText("second")
        assertEquals(listOf(false, 70, "second"), listOf(checked.value, progress.value, text.value))

        // Detaching destroys the fragment's view while the fragment stays added; from here on no
        // binding may move values in either direction.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        progress.value = 5
        text.value = "third"
        error.value = null
        // The views keep the last values they were given, and the layout keeps its error even
        // though the trigger went to null.
        assertEquals(listOf(70, "second"), listOf(seek.progress, edit.text.toString()))
        assertEquals(activity.getString(R.string.ok), layout.error)
        check.performClick()
        seek.progress = 20
        edit.setText("fourth")
        // checked stays false from the earlier click, and the bind() callback saw only the two
        // values set before the detach.
        assertEquals(listOf(false, 5, "third"), listOf(checked.value, progress.value, text.value))
        assertEquals(listOf("first", "second"), seen)
    }

    @Test
    fun everyFamilyFollowsWritesBackWhereTwoWayAndStopsAtTheGivenEvent() {
        // Every binding in this test is told to end at ON_PAUSE, which controller.pause() reaches
        // later.
        val pause = Lifecycle.Event.ON_PAUSE
        val checked = propertyOf(false)
        val checkedBoth = propertyOf(false)
        val selection = propertyOf(0)
        val error = propertyOf<CharSequence>("")
        val errorId = propertyOf(R.string.ok)
        val progress = propertyOf(0)
        val seekProgress = propertyOf(0)
        val shown = propertyOf(false)
        val shownBoth = propertyOf(false)
        val snackShown = propertyOf(false)
        val items = propertyOf(listOf(1))
        // Starts null, and no initial call for it appears in calls; only the two explicit sets
        // reach bindNonNull.
        val flag = triggerPropertyOf<Boolean?>(null)
        val check = activity.findViewById<CheckBox>(CHECK)
        val spinner = activity.findViewById<Spinner>(SPINNER)
        val edit = activity.findViewById<EditText>(EDIT)
        val bar = activity.findViewById<ProgressBar>(BAR)
        val seek = activity.findViewById<SeekBar>(SEEK)
        val dialog = Dialog(activity)
        val dialogBoth = Dialog(activity)
        val snackbar = Snackbar.make(edit, "hi", Snackbar.LENGTH_INDEFINITE)
        val updates = mutableListOf<List<Int>>()
        // Records every list passed to update, including the one delivered when bindAdapter
        // subscribes.
        val adapter = object : BoundAdapter<Int> {
            override fun update(newItems: List<Int>) { updates += newItems }
        }
        val calls = mutableListOf<String>()
        // CHECK + 100 and EDIT + 100 reach the fragment's widgets through the activity, because
        // the fragment's view sits inside the activity's hierarchy.
        activity.bindChecked(CHECK, checked, pause)
        activity.bindCheckedBidirectionally(activity.findViewById<CheckBox>(CHECK + 100), checkedBoth, pause)
        activity.bindSelectionBidirectionally(SPINNER, selection, pause)
        activity.bindError(EDIT, error, pause)
        activity.bindErrorById(EDIT + 100, errorId, pause)
        activity.bindProgress(BAR, progress, pause)
        activity.bindProgressBidirectionally(SEEK, seekProgress, pause)
        // The Boolean shows or hides the Dialog or Snackbar; the bidirectional form also writes
        // back when the dialog is shown or dismissed directly.
        activity.bindVisibility(dialog, shown, pause)
        activity.bindVisibilityBidirectionally(dialogBoth, shownBoth, pause)
        activity.bindVisibility(snackbar, snackShown, pause)
        activity.bindAdapter(items, adapter, pause)
        activity.bindNonNull(flag) { calls += "nonNull $it" }
        activity.bindOnTrue(checked) { calls += "onTrue" }

        // Every property changes before frame(), and dialog and snackbar showing is checked only
        // after the looper has run.
        checked.value = true
        checkedBoth.value = true
        selection.value = 2
        error.value = "Bad"
        errorId.value = R.string.try_again
        progress.value = 30
        seekProgress.value = 20
        shown.value = true
        snackShown.value = true
        items.value = listOf(1, 2)
        // A trigger property notifies on every set, so the same false twice gives two calls.
        flag.value = false
        flag.value = false
        frame()
        assertEquals(listOf(true, true, 2, "Bad", activity.getString(R.string.try_again), 30, 20),
            listOf(check.isChecked, activity.findViewById<CheckBox>(CHECK + 100).isChecked, spinner.selectedItemPosition,
                edit.error, activity.findViewById<EditText>(EDIT + 100).error, bar.progress, seek.progress))
        assertTrue(dialog.isShowing && snackbar.isShownOrQueued)
        // The adapter got the initial list when it was bound, then the new one.
        assertEquals(listOf(listOf(1), listOf(1, 2)), updates)
        // onTrue runs once because checked became true, and it comes first because checked was set
        // before the flag.
        assertEquals(listOf("onTrue", "nonNull false", "nonNull false"), calls)

        // Now the views change directly and the two-way properties must follow: the fragment's
        // checkbox unchecks, the spinner moves to 1, the seek bar to 60, and showing dialogBoth
        // sets shownBoth.
        activity.findViewById<CheckBox>(CHECK + 100).performClick()
        spinner.setSelection(1)
        seek.progress = 60
        dialogBoth.show()
        frame()
        assertEquals(listOf(false, 1, 60, true), listOf(checkedBoth.value, selection.value, seekProgress.value, shownBoth.value))
        dialogBoth.dismiss()
        frame()
        assertFalse(shownBoth.value)

        controller.pause()
        checked.value = false
        selection.value = 0
        error.value = "Worse"
        progress.value = 90
        seekProgress.value = 5
        shown.value = false
        items.value = listOf(3)
        frame()
        // Every view keeps its value from before the pause: check true, spinner 1, error Bad, bar
        // 30 and seek bar 60, and the dialog stays showing.
        assertEquals(listOf(true, 1, "Bad", 30, 60), listOf(check.isChecked, spinner.selectedItemPosition, edit.error, bar.progress, seek.progress))
        assertTrue(dialog.isShowing)
        assertEquals(2, updates.size)
        activity.findViewById<CheckBox>(CHECK + 100).performClick()
        spinner.setSelection(2)
        seek.progress = 50
        dialogBoth.show()
        frame()
        // Two-way properties ignore view changes after the pause: checkedBoth and shownBoth keep
        // false, and selection and seekProgress keep the 0 and 5 set after pausing.
        assertEquals(listOf(false, 0, 5, false), listOf(checkedBoth.value, selection.value, seekProgress.value, shownBoth.value))
    }

    @Test
    fun idFormsRejectAMissingIdAndAViewOfAnotherType() {
        // Each id-taking form is called with one id; the fragment forms add 100, so they look up
        // MISSING + 100 and PLAIN + 100 among the fragment's views.
        val forms: List<(Int) -> Unit> = listOf(
            { activity.bindChecked(it, propertyOf(false)) },
            { activity.bindCheckedBidirectionally(it, propertyOf(false)) },
            { activity.bindSelectionBidirectionally(it, propertyOf(0), Lifecycle.Event.ON_DESTROY) },
            { activity.bindError(it, propertyOf("")) },
            { activity.bindErrorById(it, propertyOf(R.string.ok)) },
            { activity.bindProgress(it, propertyOf(0)) },
            { activity.bindProgressBidirectionally(it, propertyOf(0)) },
            { fragment.bindChecked(it + 100, propertyOf(false)) },
            { fragment.bindCheckedBidirectionally(it + 100, propertyOf(false)) },
            { fragment.bindSelectionBidirectionally(it + 100, propertyOf(0)) },
            { fragment.bindError(it + 100, propertyOf("")) },
            { fragment.bindErrorById(it + 100, propertyOf(R.string.ok)) },
            { fragment.bindProgress(it + 100, propertyOf(0)) },
            { fragment.bindProgressBidirectionally(it + 100, propertyOf(0)) },
            { fragment.bindTextInputLayoutErrorById(it + 100, propertyOf(null)) },
        )
        // A missing id must raise IllegalArgumentException, and the plain View must fail the cast
        // to the widget type the form expects.
        forms.forEach { form ->
            assertThrows(IllegalArgumentException::class.java) { form(MISSING) }
            assertThrows(ClassCastException::class.java) { form(PLAIN) }
        }
    }

    @Test
    fun triggerNotifiesEverySetPlainOnlyAChangeAndZipWithFollowsEverySource() {
        val plain = propertyOf(1)
        val trigger = triggerPropertyOf(1)
        val seen = mutableListOf<String>()
        // Both kinds of property notify a new subscriber with the current value, giving "plain 1"
        // and "trigger 1".
        plain.subscribe { seen += "plain $it" }
        val triggerSubscription = trigger.subscribe { seen += "trigger $it" }
        // An equal value notifies only the trigger; setValue acts like assignment, and after
        // unsubscribe the trigger's 3 is not seen.
        plain.value = 1
        trigger.value = 1
        plain.setValue(2)
        trigger.setValue(2)
        triggerSubscription.unsubscribe()
        trigger.value = 3
        assertEquals(listOf("plain 1", "trigger 1", "trigger 1", "plain 2", "trigger 2"), seen)

        val a = propertyOf(1)
        val b = propertyOf(10)
        val c = triggerPropertyOf(100)
        val d = propertyOf(1000)
        // zipWith combines the sources' current values and recomputes when any of them changes:
        // pair is 2 + 20 = 22 after both updates.
        val pair = a.zipWith(b) { x, y -> x + y }
        val four = a.zipWith(b, c, d) { w, x, y, z -> w + x + y + z }
        val sums = mutableListOf<Int>()
        // The four-way sum arrives on subscribe as 1 + 10 + 100 + 1000 = 1111, then once per
        // source change: 1112, 1122, 1222, 2222.
        four.subscribe { sums += it }
        a.value = 2
        b.value = 20
        c.value = 200
        d.value = 2000
        assertEquals(22, pair.value)
        assertEquals(listOf(1111, 1112, 1122, 1222, 2222), sums)
    }

    /**
     * Advances the main looper by 100 ms of virtual time and runs the tasks due by then, such as
     * posted dialog and snackbar work.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
