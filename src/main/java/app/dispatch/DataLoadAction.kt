/*
 * Runs one deferred action per instance, picked by an integer opcode, so a single Runnable type
 * can be queued for many unrelated jobs. Each branch casts receiver, firstArg and secondArg to the
 * types its opcode expects, then hands them to a view, a renderer, a web view channel, a contacts
 * handler, a transport scheduler, a player tracker, an emoji loader, a messaging store or an audio
 * release step. The scheduleCallback field is read only by the transport branch. Callers must pair
 * each opcode with matching argument types, because a mismatch fails with ClassCastException
 * inside run.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.media.AudioTrack
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.fragment.app.E0_2
import androidx.fragment.app.r0_2
import androidx.fragment.app.y0_2
import androidx.media3.exoplayer.Y_2

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.firebase.messaging.FirebaseMessaging
import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController
import com.stripe.stripeterminal.io.sentry.android.core.ActivityFramesTracker

import app.analytics.PeriodQueueTracker
import app.audio.AudioTrackReleaser
import callbacks.IgnoringCompletion
import app.channel.ChannelCall
import app.compat.ActivityHelper
import app.emoji.ExecutorLoadCallback
import androidx.emoji2.text.EmojiCompat
import app.executors.ModeExecutor
import app.media.GuardedTask
import androidx.media3.exoplayer.source.MediaSource
import app.messaging.GmsMetadata
import app.messaging.IntentHandlingService
import messaging.MessageChannel
import app.messaging.ResultContinuation
import app.messaging.ServiceContinuation
import app.messaging.SwitchRunnable
import app.messaging.TokenRequest
import app.models.ResultSink
import app.permissions.PermissionRequest
import app.pickers.EditRequest
import app.pickers.PickRequest
import app.playback.ReleaseListener
import app.reporting.ScheduleCallback
import app.rpc.RpcClient
import app.scheduling.EventScheduler
import app.startup.EmojiLoaderHost
import app.transport.TransportEvent
import app.transport.TransportTarget
import app.webview.ResultWrapper
import app.webview.SwitchContinuation
import app.webview.WebViewMessageHandler
import contacts.handlers.BaseContactsHandler
import contacts.handlers.CallbackTask
import contacts.launch.ContactsActivityHandler

import java.util.Hashtable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame

/**
 * Runnable that performs one of several deferred actions, selected by [opcode],
 * on [receiver] with [firstArg] and [secondArg].
 */
class DataLoadAction(@JvmField val receiver: Any?, @JvmField val opcode: Int, @JvmField val firstArg: Any?, @JvmField val secondArg: Any?, @JvmField val scheduleCallback: ScheduleCallback? = null) : Runnable {
    /**
     * Each call runs exactly one branch, and the object holds no mutable state of its own, so
     * running the same instance twice repeats the action.
     */
    override fun run() {
        // Opcodes not listed, including negative or out-of-range values, fall through to the else
        // branch. That branch treats receiver as an Activity and requests the permissions in
        // firstArg, using the request code from secondArg.
        when (opcode) {
            // The container ends the view's transition before the effect object is passed on, so
            // that call sees the view already out of its transition.
            4 -> {
                val container = receiver as ViewGroup
                val view = firstArg as View
                val effect = secondArg as androidx.fragment.app.f_2
                container.endViewTransition(view)
                effect.c.a.c(effect)
            }
            // secondArg is cast twice to the same type to read two of its fields, while receiver
            // and firstArg each contribute their own c field.
            5 -> r0_2.a((receiver as E0_2).c, (firstArg as E0_2).c, (secondArg as androidx.fragment.app.n_2).o, (secondArg as androidx.fragment.app.n_2).n)
            1 -> {
                // Opcode 1 writes the whole byte array to the writer's output stream in one call.
                val writer = receiver as StreamWriter
                val bytes = firstArg as ByteArray
                // write failures are ignored
                try { writer.output.write(bytes) } catch (e: Exception) {}
            }
            6 -> y0_2.j(firstArg as View, secondArg as Rect)
            // Opcodes 19, 18 and 17 only forward their three arguments to static renderer helpers.
            // For 18 and 17, firstArg must be a CountDownLatch and secondArg the matching
            // listener.
            19 -> VideoFileRenderer.d(receiver as VideoFileRenderer, firstArg as VideoFrame.I420Buffer, secondArg as VideoFrame)
            18 -> EglRenderer.b(receiver as EglRenderer, firstArg as CountDownLatch, secondArg as EglRenderer.RenderListener)
            17 -> EglRenderer.f(receiver as EglRenderer, firstArg as CountDownLatch, secondArg as EglRenderer.FrameListener)
            // Opcode 13 forwards a client certificate request across a message channel, but only
            // for a wrapper its registrar still tracks.
            13 -> {
                val wrapper = receiver as ResultWrapper
                val view = firstArg as WebView
                val request = secondArg as ClientCertRequest
                val api = wrapper.api
                val callback = IgnoringCompletion(15)
                val registrar = api.registrar
                // When the wrapper is absent, an error result is built and nothing is sent on the
                // channel.
                if (!registrar.instances.contains(wrapper)) {
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    // A new channel object is built for each call on the registrar's messenger and
                    // codec. The payload lists wrapper, view and request in that order, and the
                    // handler gets tag 3 (opcode 14 uses 4).
                    MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec,
                        null
                    ).send(listOf(wrapper, view, request), WebViewMessageHandler(callback, 3))
                }
            }
            // The finally block completes the task source even when handleIntent throws, so
            // anything waiting on its task is released. The exception itself still leaves run.
            15 -> {
                val service = receiver as IntentHandlingService
                val intent = firstArg as Intent
                val completion = secondArg as TaskCompletionSource<Any?>
                try {
                    service.handleIntent(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            // Opcode 14 follows the same flow as opcode 13, for a resource loading request on a
            // different channel name and with handler tag 4.
            14 -> {
                val wrapper = receiver as ResultWrapper
                val view = firstArg as WebView
                val request = secondArg as WebResourceRequest
                val api = wrapper.api
                val callback = IgnoringCompletion(15)
                val registrar = api.registrar
                if (!registrar.instances.contains(wrapper)) {
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.codec()
                    MessageChannel(
                        registrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec,
                        null
                    ).send(listOf(wrapper, view, request), WebViewMessageHandler(callback, 4))
                }
            }
            // Opcodes 2, 23 and 8 share this body. Success with a null value is reported only
            // after startActivity returns, so an exception from launching skips the reply.
            2, 23, 8 -> {
                val handler: BaseContactsHandler = receiver as ContactsActivityHandler
                val intent = firstArg as Intent
                val sink = secondArg as ResultSink
                handler.context.startActivity(intent)
                handler.sendSuccess(sink, null)
            }
            // Opcode 9 runs a method call on the current thread. On failure, a CallbackTask with
            // tag 0, the sink, the throwable, the handler and the call is posted to the main
            // handler.
            9 -> {
                val handler = receiver as BaseContactsHandler
                val call = firstArg as ChannelCall
                val sink = secondArg as ResultSink
                // runCatching catches any Throwable from invokeCall, so a failing call is logged and
                // answered instead of ending the worker thread.
                val failure = runCatching { handler.invokeCall(call, sink) }.exceptionOrNull()
                if (failure != null) {
                    Log.w("FlutterContacts", "Failed to handle " + call.method, failure)
                    handler.mainHandler.post(CallbackTask(0, sink, failure, handler, call))
                }
            }
            // Opcode 12 looks up the transport backend by the target's name. It reports through
            // scheduleCallback, when one is set: null on success, an IllegalArgumentException for
            // an unregistered name, or the caught exception.
            12 -> {
                val scheduler = receiver as EventScheduler
                val target = firstArg as TransportTarget
                val event = secondArg as TransportEvent
                val logger: Logger = EventScheduler.LOGGER
                try {
                    val backend = scheduler.backends.lookup(target.backendName())
                    if (backend == null) {
                        val message = "Transport backend '" + target.backendName() + "' is not registered"
                        logger.warning(message)
                        scheduleCallback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The backend decorates the event first, so the guarded task carries the
                        // decorated result rather than the raw event.
                        val prepared = backend.decorate(event)
                        val task = GuardedTask(scheduler, 8, target, prepared)
                        // Success is signalled only after runGuarded returns. If runGuarded
                        // throws, the catch reports that exception instead.
                        scheduler.guard.runGuarded(task)
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Scheduling errors are logged and reported, and the event is not retried.
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback?.onSchedule(e)
                }
            }
            // Opcode 7 rebuilds the tracker's period queue from the builder. readingPeriod may be
            // null only when the built list is empty, since it is force-unwrapped otherwise.
            7 -> {
                val periodQueue = receiver as Y_2
                val builder = firstArg as ImmutableList.Builder<*>
                val readingPeriod = secondArg as MediaSource.MediaPeriodId?
                val collector = periodQueue.c
                val periods = builder.build()
                val tracker = collector.queueTracker
                val player = collector.player
                tracker.queue = ImmutableList.copyOf(periods)
                // With an empty list, the playing and reading periods keep their previous values.
                // Otherwise the head of the list becomes the playing period; for example, a list
                // of p0 and p1 sets playingPeriod to p0.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods[0] as MediaSource.MediaPeriodId
                    tracker.readingPeriod = readingPeriod!!
                }
                // The current period is resolved only while it is unset, so an existing value
                // survives queue rebuilds.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(player, tracker.queue, tracker.playingPeriod, tracker.period)
                }
                // The tracker is refreshed against the player's current timeline only after all
                // queue fields are settled.
                tracker.update(player.currentTimeline)
            }
            // Opcode 3 starts loading emoji metadata with the given executor and reports the
            // outcome to the callback.
            3 -> {
                val host = receiver as EmojiLoaderHost
                val callback = firstArg as EmojiCompat.MetadataRepoLoaderCallback
                val executor = secondArg as ThreadPoolExecutor
                try {
                    val config = org.slf4j.helpers.AppHelpers.emojiFontConfig(host.context)
                    // A missing font config is raised as an exception so it takes the same failure
                    // path as load errors.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.loader
                    // The executor is assigned under the loader's own lock before load is called,
                    // so loading starts with this executor in place.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    config.loader.load(ExecutorLoadCallback(callback, executor))
                } catch (failure: Throwable) {
                    callback.onFailed(failure)
                    executor.shutdown()
                }
            }
            // Opcode 20 launches the pick intent for a result, tagged with the request's code so
            // the answer can be matched later.
            20 -> (receiver as Activity).startActivityForResult(firstArg as Intent, (secondArg as PickRequest).requestCode)
            // Opcode 11 reads the name from firstArg and the runnable from secondArg, matching the
            // order the first secondary constructor stores them in.
            11 -> ActivityFramesTracker.b(receiver as ActivityFramesTracker, secondArg as Runnable, firstArg as String)
            // Opcode 0 records the name on the shared session state, then stores the entry's token
            // under the entry's id.
            0 -> {
                val segment = receiver as SegmentTask
                val name = firstArg as String
                val entry = secondArg as SegmentEntry
                val state = segment.holder.value as SessionState
                val session = state.session
                state.currentName = name
                val token = entry.token()
                // A null token leaves the index and the dirty flag untouched, but the session is
                // refreshed in both cases.
                if (token != null) {
                    session.registry.index.entries.put(entry.id(), token)
                    session.dirty = true
                }
                session.refresh()
            }
            // Opcode 10 forwards the result and its table to a static controller helper.
            10 -> BBDeviceOTAController.b(receiver as BBDeviceOTAController, firstArg as BBDeviceOTAController.OTAResult, secondArg as Hashtable<*, *>)
            21 -> {
                val activity = receiver as Activity
                val uri = firstArg as Uri
                val request = secondArg as EditRequest
                // The standard edit action is used with the URI as its data, and the request code
                // ties the result back to this request.
                val intent = Intent("android.intent.action.EDIT", uri)
                activity.startActivityForResult(intent, request.requestCode)
            }
            // Opcode 16 deletes the messaging token. It completes the task source with null on
            // success, or with the first exception thrown.
            16 -> {
                val messaging = receiver as FirebaseMessaging
                val completion = firstArg as TaskCompletionSource<Any?>
                val request = secondArg as TokenRequest
                try {
                    val store = messaging.d
                    val available = store.hasGmsCore()
                    val task: Task<*>
                    // When the services package is present and its version code meets the
                    // threshold, deletion goes through the installations API and two continuations
                    // on a fresh executor. Otherwise an RPC carrying the delete extra is sent.
                    if (available && (store.metadata as GmsMetadata).gmsVersionCode() >= 261200000) {
                        val service: ExecutorService = org.slf4j.helpers.AppHelpers.newExecutor()
                        task = (store.installations as com.google.firebase.installations.FirebaseInstallationsApi).delete()
                            .continueWithTask(service, ServiceContinuation(store, service, 0))
                            .continueWithTask(service, ResultContinuation(store, 0))
                    } else {
                        val rpcClient = store.rpcClient as RpcClient
                        val extras = Bundle()
                        extras.putString("delete", "1")
                        val senderId = GmsMetadata.senderIdOf(rpcClient.app)
                        // Interrupted and execution failures while sending become failed tasks, so
                        // both branches yield a task whose failure the await below can surface.
                        val requestTask: Task<Bundle> = try {
                            rpcClient.fillRequest(senderId, extras, available)
                            rpcClient.rpc.send(extras)
                        } catch (failure: InterruptedException) {
                            Tasks.forException(failure)
                        } catch (failure: ExecutionException) {
                            Tasks.forException(failure)
                        }
                        task = (requestTask as Task<Any?>).continueWith(ModeExecutor(2), SwitchContinuation(rpcClient, 5))
                    }
                    // This blocks the current thread until the task finishes. A failed task throws
                    // here and lands in the catch, so the steps after it run only on success.
                    Tasks.await(task)
                    FirebaseMessaging.e(messaging.b).p(messaging.f(), GmsMetadata.senderIdOf(messaging.a))
                    completion.setResult(null)
                    // messaging.i runs only after the completion has been set, so waiters are
                    // released before it runs.
                    messaging.i(request.token, true)
                } catch (failure: Exception) {
                    completion.setException(failure)
                }
            }
            // Opcode 22 flushes and releases the track. The finally block notifies the listener
            // and updates the release count even if flush or release throws.
            22 -> {
                val track = receiver as AudioTrack
                val handler = firstArg as Handler
                val slot = secondArg as ReleaseListener
                try {
                    track.flush()
                    track.release()
                } finally {
                    // The release listener is posted only while the handler's looper thread is
                    // alive, since a runnable posted to a dead looper would not run.
                    if (handler.looper.thread.isAlive) {
                        handler.post(SwitchRunnable(slot, 7))
                    }
                    // the shared release executor is shut down once the last pending release finishes
                    synchronized(AudioTrackReleaser.releaseLock) {
                        // The counter is shared by all pending releases. For example, with two
                        // pending, the first to finish drops it to 1 and leaves the executor
                        // running; the second drops it to 0, shuts the executor down and clears
                        // the field.
                        if (--AudioTrackReleaser.pendingReleaseCount == 0) {
                            val executor: ExecutorService = AudioTrackReleaser.releaseExecutor!!
                            executor.shutdown()
                            AudioTrackReleaser.releaseExecutor = null
                        }
                    }
                }
            }
            else -> ActivityHelper.requestPermissions(receiver as Activity, firstArg as Array<String>, (secondArg as PermissionRequest).requestCode)
        }
    }

    /**
     * Builds an opcode 11 job, storing the name as firstArg and the callback as secondArg.
     */
    constructor(tracker: ActivityFramesTracker, callback: Runnable, name: String) : this(tracker, 11, name, callback)

    /**
     * Builds an opcode 12 job with the target first and the event second, and sets the
     * scheduleCallback that the transport branch reports to.
     */
    constructor(scheduler: EventScheduler, target: TransportTarget, scheduleCallback: ScheduleCallback, event: TransportEvent) : this(scheduler, 12, target, event, scheduleCallback)
}
