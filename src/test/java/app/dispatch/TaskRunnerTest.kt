/*
 * Drives TaskRunner over many unrelated target objects, each test checking the side effect of one
 * numeric kind, or of the two-argument form paired with a registry or a player message. The run
 * helper builds a fresh runner per call, so no runner state carries over between calls. Work that
 * the targets post to the paused Robolectric main looper only happens when a test calls idle.
 * Warnings are checked through ShadowLog by tag.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.H_2
import androidx.media3.exoplayer.O_2
import androidx.media3.exoplayer.PlayerMessage
import analytics.ListenerEvent
import app.webview.InstanceManager
import app.webview.InstanceManagerApi
import ca.dalrerix.agnos.impl.Dev
import channel.DartMessenger
import channels.ChannelHolder
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.stripe.stripeterminal.internal.common.tokenrepositories.ConnectionTokenRepository
import com.valsaza.webrtc.record.FrameCapturer
import common.SyncRequest
import endicon.DropdownHolder
import endicon.DropdownPopupHolder
import executors.SerialExecutorTask
import fonts.PrefetchHolder
import frames.FrameCounter
import frames.FrameScheduler
import frames.VsyncCallback
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.o_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import prefs.PreferenceQueue
import registry.EntryRegistry
import sidesheet.SideSheetHolder
import streams.StreamSink
import tasks.PendingFlush
import tasks.RunnableSlot
import updates.UpdateTask
import util.HandlerWrapper
import work.WorkItem
import java.io.StringWriter
import java.time.Duration
import java.util.AbstractMap.SimpleEntry

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private fun run(target: Any, kind: Int) = TaskRunner(target, kind).run()
    /**
     * Advances the paused main looper by ms (default 1000) so that posted callbacks and frame
     * callbacks fire.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun quitsHandlerThread() {
        // The thread is started first so it has a looper to quit; the join is capped at 1000 ms so
        // a failed quit ends in an assertion, not a hang.
        val thread = HandlerThread("t").apply { start() }
        run(thread, 0)
        thread.join(1000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun performsUpdateAndThunk() {
        var n = 0
        run(UpdateTask { n++ }, 1)
        run({ n += 10 }, 6)
        // 1 + 10 = 11 shows that kind 1 and kind 6 each ran their block exactly once.
        assertEquals(11, n)
    }

    @Test
    fun sideSheetSettlesFrameByFrameThenSetsTargetState() {
        // Attaching the parent to a live activity gives the sheet a window, which it needs for
        // animation-frame posts.
        val parent = FrameLayout(ctx).also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
        val sheet = View(ctx).also { parent.addView(it, 50, 50) }
        // h starts at 2 so the final check can see it change to targetState 3.
        val behavior = SideSheetBehavior().apply { h = 2 }
        val lefts = mutableListOf<Int>()
        behavior.i = ViewDragHelper.create(parent, object : ViewDragHelper.Callback() {
            override fun tryCaptureView(child: View, pointerId: Int) = true
            override fun onViewPositionChanged(child: View, left: Int, top: Int, dx: Int, dy: Int) { lefts += left }
        })
        // A true result means the helper has to settle, sliding the sheet from left 0 toward 100.
        assertTrue(behavior.i!!.smoothSlideViewTo(sheet, 100, 0))
        val holder = SideSheetHolder(sheet, behavior).apply { targetState = 3 }
        run(holder, 2)
        idle() // each settle step posts the next on the sheet's animation frames until the helper stops
        // More than one position, in non-decreasing order, shows the sheet moved step by step and
        // did not jump.
        assertTrue(lefts.size > 1 && lefts == lefts.sorted())
        // Once settling ends, the sheet sits at 100, settlePosted is cleared and h takes
        // targetState.
        assertEquals(listOf(100, false, 3), listOf(sheet.left, holder.settlePosted, behavior.h))
    }

    @Test
    fun showsDropdownEndIcon() {
        val icon = View(ctx).apply { visibility = View.GONE }
        // Kind 3 turns a GONE end icon VISIBLE.
        run(DropdownHolder(icon), 3)
        assertEquals(View.VISIBLE, icon.visibility)
    }

    @Test
    fun endIconFollowsPopupComparedWithOldValue() {
        val icon = CheckBox(ctx).apply { isChecked = true }
        val holder = DropdownPopupHolder(AutoCompleteTextView(ctx), icon).apply { popupShowing = true }
        // The popup was never shown, so the run unchecks the icon and stores false in
        // popupShowing.
        run(holder, 4)
        assertFalse(icon.isChecked)
        assertFalse(holder.popupShowing)
        icon.isChecked = true
        // popupShowing is already false, so this run leaves the manually rechecked box alone.
        run(holder, 4)
        assertTrue(icon.isChecked)
    }

    @Test
    fun relaysOutTextField() {
        // measure and layout clear any pending layout request, so the next assertion starts from
        // false.
        val edit = EditText(ctx).apply { measure(0, 0); layout(0, 0, 10, 10) }
        assertFalse(edit.isLayoutRequested)
        run(TextInputLayout(ctx).apply { editText = edit }, 5)
        assertTrue(edit.isLayoutRequested)
    }

    @Test
    fun dispatchesAndCountsFrames() {
        var dispatched = 0
        run(FrameScheduler { dispatched++ }, 7)
        val counter = FrameCounter().apply { pendingFrames = 3 }
        // Kind 7 dispatches once; kind 8 lowers pendingFrames from 3 to 2.
        run(counter, 8)
        assertEquals(1, dispatched)
        assertEquals(2, counter.pendingFrames)
    }

    @Test
    fun rearmsVsyncCallback() {
        var frames = 0
        run(VsyncCallback(Choreographer.getInstance()) { frames++ }, 9)
        // 100 ms is enough for one frame, so the callback runs once and is re-registered, not run
        // in a loop.
        idle(100)
        assertEquals(1, frames)
    }

    @Test
    fun serialQueueRunsOneItemAndRepostsWhileItemsRemain() {
        val posted = mutableListOf<Runnable>()
        val task = SerialExecutorTask { posted += it }
        val ran = mutableListOf<String>()
        task.queue.addAll(listOf(Runnable { ran += "a" }, Runnable { ran += "b" }))
        // Kind 10 runs only "a" and posts the task again through the executor because "b" is still
        // queued.
        run(task, 10)
        assertEquals(listOf("a"), ran)
        // The reposted run handles "b"; the queue is then empty, so nothing more is posted.
        posted.removeAt(0).run()
        assertEquals(listOf("a", "b"), ran)
        assertTrue(posted.isEmpty())
        task.queue.add(Runnable { ran += "c" })
        // With running already true, a run must not start the queue, so "c" stays unexecuted.
        task.running.set(true)
        run(task, 10)
        assertEquals(2, ran.size)
    }

    @Test
    fun startsSyncOnlyWhenRequestSaysSo() {
        var syncs = 0
        for (enabled in listOf(true, false)) {
            val entry = SimpleEntry(SyncRequest(SyncRequest.AutoSync({ syncs++ }, enabled)), Any())
            // The two-argument form with an EntryRegistry reads the SyncRequest key; only the
            // enabled request starts a sync, so syncs ends at 1.
            TaskRunner(entry, EntryRegistry()).run()
        }
        assertEquals(1, syncs)
    }

    @Test
    fun prefetchesDefaultFontManager() {
        val jni = FlutterJNI()
        // Kind 12 asks the loader's FlutterJNI to prefetch the default font manager.
        run(PrefetchHolder(FlutterLoader(jni)), 12)
        assertTrue(jni.defaultFontManagerPrefetched)
    }

    @Test
    fun dispatchesPauseThenStopOnlyWhenNothingResumed() {
        // Fields c, d, b and f are used as they stand; c and d start false so the end of the test
        // can see them set.
        val owner = ProcessLifecycleOwner().apply { c = false; d = false }
        owner.f.currentState = Lifecycle.State.RESUMED
        val events = mutableListOf<Lifecycle.Event>()
        // An observer added while the lifecycle is RESUMED receives ON_CREATE, ON_START and
        // ON_RESUME at once, so the next assertion shows the run with b = 1 dispatched nothing.
        owner.f.addObserver(LifecycleEventObserver { _, e -> events += e })
        owner.b = 1
        run(owner, 14)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), events)
        owner.b = 0
        // With b at 0 the run moves the lifecycle down, giving ON_PAUSE then ON_STOP.
        run(owner, 14)
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), events.drop(3))
        assertTrue(owner.c && owner.d)
    }

    @Test
    fun makesAudioSessionIdAndPostsItToForeground() {
        val seen = mutableListOf<Int>()
        // Ids are delivered through a main-looper handler, so seen stays empty until idle runs.
        val state = H_2.SessionState(HandlerWrapper(Handler(Looper.getMainLooper())), seen::add)
        run(H_2(ctx, state), 15)
        // Kind 15 generates a session id synchronously and posts it for delivery.
        assertTrue(state.audioSessionId > 0)
        idle()
        assertEquals(listOf(state.audioSessionId), seen)
        // Wrapper whose audio manager always returns -1 from generateAudioSessionId.
        val failing = object : ContextWrapper(ctx) {
            override fun getSystemService(name: String) = object : AudioManager(ctx) {
                override fun generateAudioSessionId() = -1
            }
        }
        run(H_2(failing, state), 15)
        // A -1 from the audio manager leaves audioSessionId at 0.
        assertEquals(0, state.audioSessionId)
    }

    @Test
    fun sendsPlayerEvent1034ThroughOwnConstructor() {
        val player = O_2()
        TaskRunner(player, 5).run()
        // Kind 5 on O_2 sends exactly one item on w, carrying 1034 and ListenerEvent(14).
        assertEquals(1034, player.w.sent.single().second)
        assertEquals(ListenerEvent(14), player.w.sent.single().third)
    }

    @Test
    fun deliversPlayerMessageAndMarksItProcessedEvenWhenDeliveryFails() {
        // The message target runs on its own started looper thread; the runner is handed the
        // message as its second argument.
        val looper = HandlerThread("player").apply { start() }.looper
        val got = mutableListOf<Any?>()
        var fail = false
        val message = PlayerMessage({}, { type, payload ->
            if (fail) throw ExoPlaybackException.createForUnexpected(IllegalStateException())
            got.addAll(listOf(type, payload))
        }, Timeline.EMPTY, 0, Clock.DEFAULT, looper).setType(7).setPayload("p").send()
        TaskRunner(O_2(), message).run()
        assertEquals(listOf(7, "p"), got)
        // After a successful delivery the message reports itself delivered.
        assertTrue(message.blockUntilDelivered())
        fail = true
        val failed = PlayerMessage({}, message.target, Timeline.EMPTY, 0, Clock.DEFAULT, looper).send()
        // A failing target surfaces as a RuntimeException wrapping the ExoPlaybackException, yet
        // the message is still marked delivered and one warning is logged.
        val thrown = assertThrows(RuntimeException::class.java) { TaskRunner(O_2(), failed).run() }
        assertTrue(thrown.cause is ExoPlaybackException)
        assertTrue(failed.blockUntilDelivered())
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("ExoPlayerImplInternal").single().type)
    }

    @Test
    fun processesPendingChannelWork() {
        val holder = ChannelHolder()
        var n = 0
        repeat(2) { holder.pending.add(Runnable { n++ }) }
        // Kind 18 runs every pending runnable, here two, and leaves the list empty.
        run(holder, 18)
        assertEquals(2, n)
        assertTrue(holder.pending.isEmpty())
    }

    @Test
    fun deviceCapturerStreamPickerTokenAndPlatformSteps() {
        // Kinds 19 to 23 and 28 each act on one object; the picker is measured and laid out first
        // so its new layout request can be observed.
        val dev = Dev().also { run(it, 19) }
        val capturer = FrameCapturer(Any()).also { run(it, 20) }
        val sink = StreamSink().also { run(it, 21) }
        val picker = e_2(ctx).apply { measure(0, 0); layout(0, 0, 1, 1) }.also { run(it, 22) }
        val tokens = ConnectionTokenRepository { "tok" }.also { run(it, 23) }
        val platform = o_2().also { run(it, 28) }
        assertFalse(dev.connected)
        assertNull(capturer.sink)
        assertTrue(sink.ended && picker.isLayoutRequested)
        assertEquals("tok", tokens.token)
        assertFalse(platform.enabled)
    }

    @Test
    fun runsSlotOnceAndKeepsItWhenItThrows() {
        var n = 0
        val slot = RunnableSlot().apply { runnable = Runnable { n++ } }
        run(slot, 24)
        // The first run empties the slot, so the second run finds nothing and n stays 1.
        run(slot, 24)
        assertEquals(1, n)
        val bad = Runnable { throw IllegalStateException() }
        slot.runnable = bad
        // When the runnable throws, the exception propagates and the runnable stays in the slot.
        assertThrows(IllegalStateException::class.java) { run(slot, 24) }
        assertSame(bad, slot.runnable)
    }

    @Test
    fun flushesPending() {
        val out = StringWriter()
        val flush = PendingFlush(out).apply { pending.append("xy") }
        // Kind 25 writes the pending text to the writer and then empties the buffer.
        run(flush, 25)
        assertEquals("xy", out.toString())
        assertEquals(0, flush.pending.length)
    }

    @Test
    fun schedulesWorkItemsDeferredTask() {
        val scheduled = mutableListOf<Runnable>()
        var worked = 0
        // Kind 26 hands a runnable to the scheduler instead of running the work itself; only
        // running that runnable does the work.
        run(WorkItem({ scheduled += it }, { worked++ }), 26)
        scheduled.single().run()
        assertEquals(1, worked)
    }

    @Test
    fun cleanupPurgesCollectedAndTellsDartThenRearms() {
        val messenger = DartMessenger()
        val sent = mutableListOf<Any?>()
        messenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference") { m, reply ->
            sent.add(m)
            // A three-element reply list is an error reply, which is why a failure log line is
            // expected below.
            reply(listOf("code", "message", null))
        }
        val manager = InstanceManager(lazy { InstanceManagerApi(messenger) })
        manager.handle(5L, Any())
        // Enqueuing the weak reference by hand stands for the instance being collected; removing
        // the posted cleanup leaves only kind 27 to run it.
        manager.weakInstances[5L]!!.enqueue()
        manager.handler.removeCallbacks(manager.cleanupTask)
        run(manager, 27)
        // Kind 27 sends the collected identifier 5 to Dart, clears all three maps and posts the
        // cleanup again.
        assertEquals(listOf(listOf(5L)), sent)
        assertTrue(manager.weakInstances.isEmpty() && manager.strongInstances.isEmpty() && manager.weakReferencesToIdentifiers.isEmpty())
        assertTrue(manager.handler.hasCallbacks(manager.cleanupTask))
        assertEquals("Failed to remove Dart strong reference with identifier: 5", ShadowLog.getLogsForTag("PigeonInstanceManager").single().msg)
    }

    @Test
    fun stoppedCleanupNeitherPurgesNorRearms() {
        // Because the api lazy throws, this test also shows that a stopped manager never touches
        // the api.
        val manager = InstanceManager(lazy { error("no api") })
        manager.handle(5L, Any())
        manager.weakInstances[5L]!!.enqueue()
        manager.handler.removeCallbacks(manager.cleanupTask)
        // With stopped set, kind 27 neither purges the strong instance nor re-posts cleanup.
        manager.stopped = true
        run(manager, 27)
        assertEquals(1, manager.strongInstances.size)
        assertFalse(manager.handler.hasCallbacks(manager.cleanupTask))
    }

    @Test
    fun persistsQueueWithSeparatorAfterEveryItem() {
        val prefs = ctx.getSharedPreferences("q", Context.MODE_PRIVATE)
        val queue = PreferenceQueue(prefs, "k", ",")
        run(queue, 29)
        // Kind 29 on an empty queue stores an empty string, not null.
        assertEquals("", prefs.getString("k", null))
        queue.queue.addAll(listOf("a", "b"))
        run(queue, 30)
        // Kind 30 puts the separator after every item, the last one too, giving "a,b,".
        assertEquals("a,b,", prefs.getString("k", null))
    }
}
