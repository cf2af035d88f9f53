package uk.cynoro.todone

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uk.cynoro.todone.data.TodoneDatabase

/**
 * Drives Compose through its semantics tree (ui-test is not served): finds nodes by text or
 * content description in every window (the activity, dialogs, sheets), clicks and types.
 */
object ComposeUi {
    fun roots(): List<ViewRootForTest> =
        WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup && view.isShown -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Unmerged nodes, later windows last; actions are looked up on a node's ancestors. */
    fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }

    fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text and content description on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { labels(it) }

    fun findAll(label: String): List<SemanticsNode> = nodes().filter { label in labels(it) }

    fun find(label: String): SemanticsNode =
        findAll(label).lastOrNull() ?: throw AssertionError("No node \"$label\" in ${texts()}")

    fun exists(label: String): Boolean = findAll(label).isNotEmpty()

    /** The node labelled [label], or its nearest ancestor, that has [key]. */
    fun <T> holder(label: String, key: SemanticsPropertyKey<T>): SemanticsNode = holder(find(label), key)

    fun <T> holder(start: SemanticsNode, key: SemanticsPropertyKey<T>): SemanticsNode {
        var node: SemanticsNode? = start
        while (node != null && !node.config.contains(key)) node = node.parent
        return node ?: throw AssertionError("${labels(start)} has no ${key.name}")
    }

    fun isEnabled(label: String): Boolean =
        !holder(label, SemanticsActions.OnClick).config.contains(SemanticsProperties.Disabled)

    fun click(label: String) {
        holder(label, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * A real touch on the clickable node labelled [label] in the topmost window that shows it,
     * scrolled into that window's view first as a user would.
     */
    fun touch(label: String) {
        val root = roots().last { r -> r.semanticsOwner.getAllSemanticsNodes(false).any { label in labels(it) } }
        fun target() = holder(root.semanticsOwner.getAllSemanticsNodes(false).last { label in labels(it) }, SemanticsActions.OnClick)
        val y = target().let { it.positionInRoot.y + it.size.height / 2f }
        if (y < 0 || y > root.view.height) {
            holder(target(), SemanticsActions.ScrollBy).config[SemanticsActions.ScrollBy].action!!.invoke(0f, y - root.view.height / 2f)
            idle()
        }
        val c = target().boundsInRoot.center
        val t = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.x, c.y, 0))
        root.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c.x, c.y, 0))
        idle()
    }

    /** Replaces the text of the field labelled [label]. */
    fun type(label: String, text: String) {
        holder(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /**
     * Launches MainActivity as Android would, on a fresh database and settings store: their
     * singletons outlive Robolectric's per-test Application.
     */
    fun launch(): ActivityController<MainActivity> {
        resetData()
        wakeUiDispatcher()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { exists("Todone") }
        return controller
    }

    /** Drops the singletons that outlive a test, so the next use starts on empty data. */
    fun resetData() {
        val database = TodoneDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (database.get(null) as TodoneDatabase?)?.close()
        database.set(null, null)
        val delegate = Class.forName("uk.cynoro.todone.data.DataStoreKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        // AndroidViewModelFactory keeps the first Application it is given, and with it that
        // Application's repository.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Compose's AndroidUiDispatcher.Main outlives a test too. Robolectric empties the main looper
     * between tests, and with it the callback that the dispatcher may have just posted; its flags
     * then stay set, it never posts again, and nothing recomposes. Posting the callback once more
     * runs what it holds and frees it.
     */
    fun wakeUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) =
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
        val callback = field("dispatchCallback")
        (field("handler") as Handler).post(callback as Runnable)
        dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /** Runs the main looper for [ms] of virtual time and lays the roots out again. */
    fun idle(ms: Long = 500) {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 5))
            roots().forEach { it.measureAndLayoutForTest() }
        }
    }

    /** Idles until [condition] holds: Room and DataStore work on background threads. */
    fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out; screen: ${texts()}")
            Thread.sleep(20)
            idle(100)
        }
    }
}
