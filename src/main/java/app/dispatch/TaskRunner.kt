/*
 * Runs one of many unrelated deferred actions through a single Runnable. The constructor stores an
 * untyped target and an integer kind, and run() casts the target to the type that kind expects and
 * performs one action on it. Callers must pair each kind with a target of the matching type, or
 * run() fails with a ClassCastException. Any kind outside 0 to 28, including negative values,
 * treats the target as a preference queue. Kind 10 reschedules itself by submitting a new
 * TaskRunner for the same task, and kind 27 re-posts the manager's cleanup task after draining
 * references.
 */
package app.dispatch

import android.media.AudioManager
import android.os.HandlerThread
import android.os.Trace
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.MetadataRepo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.H_2
import androidx.media3.exoplayer.O_2
import androidx.media3.exoplayer.PlayerMessage
import app.webview.InstanceManager
import app.webview.InstanceManagerApi
import app.webview.InstanceReference
import prefs.PreferenceQueue
import sidesheet.SideSheetHolder
import endicon.DropdownHolder
import endicon.DropdownPopupHolder
import typeface.TypefaceFactory
import frames.FrameCounter
import frames.FrameScheduler
import frames.VsyncCallback
import executors.SerialExecutorTask
import fonts.PrefetchHolder
import streams.StreamSink
import emoji.EmojiFontRequester
import channels.ChannelHolder
import audio.AudioHelper
import contacts.RemoveRefCallback
import results.ResultCallback
import messaging.MessageChannel
import common.SyncRequest
import util.Logger
import util.ValueTask
import analytics.ListenerEvent
import tasks.PendingFlush
import tasks.RunnableSlot
import work.WorkItem
import updates.UpdateTask
import registry.EntryRegistry
import ca.dalrerix.agnos.impl.Dev
import com.valsaza.webrtc.record.FrameCapturer
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.stripe.stripeterminal.internal.common.tokenrepositories.ConnectionTokenRepository
import io.flutter.plugin.platform.o_2
import kotlin.jvm.functions.Function0

/** Runnable that performs one of several tasks on [target], chosen by [kind]. */
class TaskRunner(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as HandlerThread).quit()
            1 -> (target as UpdateTask).perform()
            2 ->{
                val holder = target as SideSheetHolder
                // Cleared before either branch runs, so the holder records that this posted run
                // has started whichever branch below is taken.
                holder.settlePosted = false
                val behavior = holder.behavior
                val dragHelper = behavior.i
                // While continueSettling(true) returns true, settleTo is called again with the
                // same target state. Otherwise r is called with that state, but only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    holder.settleTo(holder.targetState)
                } else if (behavior.h == 2) {
                    behavior.r(holder.targetState)
                }
            }
            3 -> (target as DropdownHolder).setIconVisible(true)
            4 -> {
                val holder = target as DropdownPopupHolder
                // The popup state is read once and used for both the update call and the stored
                // field, so both see the same value.
                val showing = holder.autoComplete.isPopupShowing()
                holder.updatePopupState(showing)
                holder.popupShowing = showing
            }
            // Nothing happens when editText is null.
            5 -> (target as TextInputLayout).editText?.requestLayout()
            6 -> (target as Function0<*>).invoke()
            7 -> (target as FrameScheduler).dispatcher.dispatch()
            8 -> (target as FrameCounter).pendingFrames--
            9 -> (target as VsyncCallback).let { it.choreographer.postVsyncCallback(it) }
            10 -> {
                val task = target as SerialExecutorTask
                val executor = task.executor
                val queue = task.queue
                val flag = task.running
                // compareAndSet lets only one run drain the queue at a time; a run that finds the
                // flag already set returns without touching the queue.
                if (flag.compareAndSet(false, true)) {
                    try {
                        (queue.poll() as Runnable?)?.run()
                    } finally {
                        // The flag is released in finally so a throwing item does not block later
                        // ones. Each run handles at most one item, so three queued items take
                        // three successive executor submissions.
                        flag.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunner(task, 10))
                        }
                    }
                }
            }
            11 -> (target as Map.Entry<*, *>).let {
                // Only the entry's key is read; startSync runs only when shouldSync returns true.
                val request = it.key as SyncRequest
                if (request.sync.shouldSync()) {
                    request.sync.messaging.startSync()
                }
            }
            12 -> (target as PrefetchHolder).let {
                it.loader.flutterJni.prefetchDefaultFontManager()
            }
            // Kind 13 reports its outcome through the requester's callback rather than by
            // throwing.
            13 -> loadEmojiFonts()
            14 -> {
                val t = target as ProcessLifecycleOwner
                // ON_PAUSE is sent only when b is zero, after setting c. ON_STOP in this same run
                // then needs both a equal to zero and c set, and d is set after the stop.
                if (t.b == 0) {
                    t.c = true
                    t.f.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (t.a == 0 && t.c) {
                    t.f.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    t.d = true
                }
            }
            15 -> {
                val player = target as H_2
                val session = player.D
                val generated = AudioHelper.getAudioManager(player.f).generateAudioSessionId()
                // generateAudioSessionId returns AudioManager.ERROR on error, and that is stored as
                // unset.
                val sessionId = if (generated == AudioManager.ERROR) C.AUDIO_SESSION_ID_UNSET else generated
                // The resolved id is stored on the session before the task is built, so the
                // session and the task hold the same value.
                session.audioSessionId = sessionId
                val task = ValueTask(session, sessionId, 0)
                val wrapper = session.handler
                val thread = wrapper.handler.looper.thread
                // When the handler's looper thread is no longer alive, the task is dropped instead
                // of posted.
                if (thread.isAlive) {
                    wrapper.post(task)
                }
            }
            16 -> (target as O_2).let {
                it.w.sendEvent(it.w.currentEventTime(), 1034, ListenerEvent(14))
            }
            17 -> (target as PlayerMessage).let {
                try {
                    synchronized(it) {}
                    try {
                        // markAsProcessed(true) runs in finally, so the message is marked
                        // processed even when handleMessage throws.
                        it.target.handleMessage(it.type, it.payload)
                    } finally {
                        it.markAsProcessed(true)
                    }
                } catch (ex: ExoPlaybackException) {
                    // The exception is logged, then rethrown wrapped in a RuntimeException, so the
                    // failure still propagates out of run().
                    Logger.warn("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", ex)
                    throw RuntimeException(ex)
                }
            }
            18 -> (target as ChannelHolder).processPending()
            19 -> Dev.disconnect(target as Dev)
            20 -> FrameCapturer.detachSink(target as FrameCapturer)
            21 -> (target as StreamSink).endOfStream()
            22 -> (target as e_2).m()
            23 -> ConnectionTokenRepository.a(target as ConnectionTokenRepository)
            24 -> {
                val slot = target as RunnableSlot
                slot.runnable?.run()
                // Clearing after the run means a second run of the same slot does nothing until a
                // new runnable is stored. If run throws, the slot keeps its runnable.
                slot.runnable = null
            }
            25 -> PendingFlush.flush(target as PendingFlush)
            26 -> (target as WorkItem).let {
                // The work is not done here; a DeferredTask of kind 29 for the same item goes to
                // the item's scheduler.
                it.scheduler.schedule(DeferredTask(it, 29))
            }
            27 -> {
                val manager = target as InstanceManager
                if (!manager.stopped) {
                    while (true) {
                        // Drains the reference queue until poll yields null.
                        val reference = manager.referenceQueue.poll() as InstanceReference? ?: break
                        // Only references still mapped to an identifier are handled, and removing
                        // the mapping means a reference polled twice is processed once.
                        val identifier = manager.weakReferencesToIdentifiers.remove(reference)
                        if (identifier != null) {
                            // The identifier is dropped from both the weak and strong maps before
                            // the removal is reported.
                            manager.weakInstances.remove(identifier)
                            manager.strongInstances.remove(identifier)
                            val instanceManagerApi = manager.finalizationListener
                            val instanceId = identifier.toLong()
                            (instanceManagerApi.value as InstanceManagerApi).let {
                                val callback = RemoveRefCallback(instanceId, 1)
                                val channelName =
                                    "dev.flutter.pigeon.webview_flutter_android" +
                                            ".PigeonInternalInstanceManager.removeStrongReference"
                                // Sends the id as a single-element list on the
                                // removeStrongReference channel; the reply goes to a
                                // ResultCallback that wraps a RemoveRefCallback for the same id.
                                MessageChannel(it.messenger, channelName, InstanceManagerApi.codec.value, null)
                                    .send(listOf(instanceId), ResultCallback(callback, 1))
                            }
                        }
                    }
                    // Posting the cleanup task again after cleanupInterval repeats the drain until
                    // stopped becomes true. Once stopped, nothing is drained and nothing is
                    // posted.
                    manager.handler.postDelayed(manager.cleanupTask, manager.cleanupInterval)
                }
            }
            28 -> (target as o_2).e(false)
            else -> (target as PreferenceQueue).let {
                // Holding the queue's lock keeps items from changing while they are joined.
                synchronized(it.queue) {
                    it.preferences.edit()
                        .putString(
                            it.key,
                            it.queue.fold(StringBuilder()) { stringBuilder: StringBuilder, item: String ->
                                stringBuilder.append(item)
                                // The separator follows every item, including the last, so items a
                                // and b with separator "," are stored as "a,b,".
                                stringBuilder.append(it.separator)
                            }.toString()
                        )
                        .apply()
                }
            }
        }
    }

    /**
     * Returns early if the requester's callback is null. Otherwise it fetches the font, requires
     * RESULT_CODE_OK, builds a typeface and memory-maps the font file, then creates a MetadataRepo
     * from both and passes it to onLoaded. Any throwable on the way, including a non-OK result,
     * goes to onFailed instead, and cleanUp runs after either outcome.
     */
    private fun TaskRunner.loadEmojiFonts() {
        val requester = target as EmojiFontRequester
        synchronized(requester.lock) {
            // The callback is checked under the lock; if it is null, no font is fetched.
            if (requester.callback == null) return
        }
        try {
            val fontRequestResult = requester.fetchFont()
            val resultCode = fontRequestResult.resultCode
            if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized(requester.lock) {}
            }
            // A non-OK code, including FONT_UNAVAILABLE, is thrown so that it reaches onFailed
            // through the catch below.
            if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface = TypefaceFactory.create(
                    requester.context,
                    arrayOf(fontRequestResult),
                    0
                )
                // Maps the file at the result's URI; a null buffer or a null typeface counts as
                // failure.
                val buffer = TypefaceCompatUtil.mmap(requester.context, null, fontRequestResult.uri)
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    MetadataRepo.create(typeface, buffer)
                } finally {
                    // The inner trace section ends before the outer one, and both end in finally
                    // blocks, so they stay balanced when creation throws.
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(requester.lock) {
                // The callback is read again under the lock because it can change while the font
                // loads; if it is null by now, the repo is discarded.
                val listener = requester.callback
                if (listener != null) {
                    listener.onLoaded(metadataRepo)
                }
            }
            requester.cleanUp()
        } catch (t: Throwable) {
            synchronized(requester.lock) {
                val listener = requester.callback
                if (listener != null) {
                    listener.onFailed(t)
                }
            }
            // cleanUp is called on the failure path as well as the success path.
            requester.cleanUp()
        }
    }

    /**
     * An O_2 player gives kind 16 and ignores the int. A player plus a message gives kind 17 with
     * the message as target, and the player is not stored. An entry plus a registry gives kind 11
     * with the entry as target.
     */
    constructor(player: O_2, unused: Int) : this(player as Any, 16)
    constructor(player: O_2, message: PlayerMessage) : this(message, 17)
    constructor(entry: Map.Entry<*, *>, registry: EntryRegistry) : this(entry, 11)
}
