/*
 * Tests DataLoadAction and CallbackTask, most of whose constructions pass an integer kind that
 * selects what run does. Each test builds a target, calls run on the test thread, and checks what
 * reached the target's collaborators: result sinks, messengers, listeners, streams or the shadow
 * activity. RecordingSink keeps replies in order. Work that replies through the main looper only
 * shows up after idle, so those tests call idle before asserting. Kinds are not unique across the
 * two task types; for example, kind 4 means one thing for DataLoadAction and another for
 * CallbackTask.
 */
package app.dispatch

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.content.pm.PackageInfo
import android.graphics.Canvas
import android.graphics.Rect
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.E0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.exoplayer.Y_2
import app.analytics.PeriodQueueTracker
import app.core.AppInstance
import androidx.media3.exoplayer.source.MediaSource
import app.messaging.GmsMetadata
import app.messaging.TokenRequest
import app.rpc.RpcClient
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.messaging.FirebaseMessaging
import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController
import com.stripe.stripeterminal.io.sentry.ILogger
import com.stripe.stripeterminal.io.sentry.android.core.ActivityFramesTracker
import com.valsaza.webrtc.utils.AnyThreadResult
import com.valsaza.webrtc.utils.AnyThreadSink
import java.util.Hashtable
import java.util.concurrent.CountDownLatch
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import android.webkit.WebView
import android.webkit.WebResourceRequest
import app.audio.AudioTrackReleaser
import androidx.emoji2.text.EmojiCompat
import app.models.ResultSink
import app.permissions.PermissionRequest
import app.persistence.EventStore
import app.pickers.EditRequest
import app.pickers.PickRequest
import app.scheduling.EventScheduler
import app.startup.EmojiLoaderHost
import app.transport.TransportEvent
import app.transport.TransportTarget
import app.webview.InstanceManager
import app.webview.PigeonApi
import app.webview.ResultWrapper
import androidx.emoji2.text.MetadataRepo
import channel.DartMessenger
import channel.MethodCall
import com.google.android.gms.tasks.TaskCompletionSource
import contacts.handlers.BaseContactsHandler
import contacts.handlers.CallbackTask
import media.FileSaveHandler
import media.RingtoneRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pigeon.ProxyApiRegistrar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord

/**
 * Records each reply in its own shape: a success as a one-element list, an error as a
 * three-element list of code, message and details.
 */
class RecordingSink : ResultSink {
    val replies = mutableListOf<Any?>()
    override fun success(result: Any?) { replies.add(listOf(result)) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(listOf(errorCode, errorMessage, errorDetails)) }
    /**
     * notImplemented adds a bare string, which can never equal either list shape.
     */
    override fun notImplemented() { replies += "notImplemented" }
}

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sink = RecordingSink()
    /**
     * Runs everything queued on the main looper. Replies posted there stay pending until this is
     * called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun handlerWorksOnTheExecutorAndRepliesOnMain() {
        // A single worker thread, so both calls run in order and awaitTermination waits for both
        // of them.
        val executor = Executors.newSingleThreadExecutor()
        var worker: Thread? = null
        // invokeCall records which thread it runs on, then either throws or replies with an error.
        // The two calls below cover both paths.
        val handler = object : BaseContactsHandler(activity, executor) {
            override fun invokeCall(call: MethodCall, handler: ResultSink) {
                worker = Thread.currentThread()
                // sendError takes the message before the code, but the recorded reply lists code,
                // message, details.
                if (call.method == "fail") throw IOException() else sendError("message", "code", mapOf("k" to 1), handler)
            }
        }
        handler.handle(MethodCall("m", null), sink)
        handler.handle(MethodCall("fail", null), sink)
        executor.shutdown(); executor.awaitTermination(5, TimeUnit.SECONDS)
        // Both calls have finished on the executor, but no reply has arrived yet because replies
        // are delivered on the main looper.
        assertTrue(sink.replies.isEmpty())
        idle()
        // invokeCall ran on the worker thread, not the main thread.
        assertNotEquals(Looper.getMainLooper().thread, worker)
        // The thrown IOException becomes flutter_contacts_error, with a message naming the method
        // ("fail") and the exception class.
        assertEquals(listOf(listOf("code", "message", mapOf("k" to 1)), listOf("flutter_contacts_error", "Failed to handle fail: IOException", null)), sink.replies)
    }

    @Test
    fun storesTokensWritesBytesAndSchedulesEvents() {
        var refreshed = 0
        // refreshed counts the refresh callbacks, and both runs below should increase it.
        val state = SessionState(Session { refreshed++ })
        DataLoadAction(SegmentTask(lazyOf(state)), 0, "seg", SegmentEntry("id1", "tok")).run()
        DataLoadAction(SegmentTask(lazyOf(state)), 0, "seg2", SegmentEntry("id2", null)).run()
        // The entry with a null token is not indexed, yet it still triggers a refresh and becomes
        // the current name, so the expected pair is ("seg2", 2).
        assertEquals(mapOf("id1" to "tok"), state.session.registry.index.entries)
        assertEquals("seg2" to 2, state.currentName to refreshed)
        assertTrue(state.session.dirty)

        val out = ByteArrayOutputStream()
        // Kind 1 writes the bytes to the stream.
        DataLoadAction(StreamWriter(out), 1, byteArrayOf(1, 2), null).run()
        // This stream throws on every write, and run must not let that IOException escape.
        DataLoadAction(StreamWriter(object : java.io.OutputStream() { override fun write(b: Int) = throw IOException() }), 1, byteArrayOf(1), null).run()
        assertEquals(listOf<Byte>(1, 2), out.toByteArray().toList())

        val store = EventStore()
        val uploads = mutableListOf<TransportTarget>()
        val event = object : TransportEvent {}
        val decorated = object : TransportEvent {}
        // The backend lookup returns a backend only for "cct", and that backend turns any event
        // into decorated.
        val scheduler = EventScheduler({ name -> if (name == "cct") app.uploader.UploadBackend { decorated } else null }, store, { uploads += it })
        val warnings = mutableListOf<String>()
        EventScheduler.LOGGER.addHandler(object : Handler() {
            override fun publish(r: LogRecord) { warnings += r.message }
            override fun flush() {}
            override fun close() {}
        })
        val target = TransportTarget { "cct" }
        val reports = mutableListOf<String?>()
        // A known backend stores the decorated event with its target, schedules one upload, and
        // reports null as success.
        DataLoadAction(scheduler, target, { reports += it?.message }, event).run()
        // An unknown backend reports the error through the callback. Nothing is stored or
        // uploaded.
        DataLoadAction(scheduler, TransportTarget { "x" }, { reports += it?.message }, event).run()
        assertEquals(listOf(null, "Transport backend 'x' is not registered"), reports)
        assertEquals(listOf<Pair<TransportTarget, TransportEvent>>(target to decorated), store.events)
        assertEquals(listOf(target), uploads)
        // The same text is also logged once as a warning through EventScheduler.LOGGER.
        assertEquals(listOf("Transport backend 'x' is not registered"), warnings)
    }

    @Test
    fun emojiConfigFailsWithoutAProviderAndShutsTheExecutor() {
        var failure: Throwable? = null
        // A one-thread pool handed to the loader. It has to be shut down once loading fails.
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        // Kind 3 loads the emoji metadata. Robolectric has no system emoji font provider, so
        // onFailed is called.
        DataLoadAction(EmojiLoaderHost(activity), 3, object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) {}
            override fun onFailed(throwable: Throwable?) { failure = throwable }
        }, executor).run()
        // The failure message names the missing provider, and the executor is shut down
        // afterwards.
        assertEquals("EmojiCompat font provider not available on this device.", failure!!.message)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun sendsWebViewClientCallbacksOnlyForRegisteredInstances() {
        val messenger = DartMessenger()
        val sent = mutableListOf<Any?>()
        val names = listOf("onReceivedClientCertRequest", "requestLoading", "onFormResubmission", "onReceivedSslError", "onReceivedRequestError", "onReceivedHttpError")
        // Adds a handler for each WebViewClient pigeon channel. Each handler records the method
        // name and the message, then replies with a success holding null.
        names.forEach { n -> messenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$n") { message, reply -> sent += n to message; reply(listOf(null)) } }
        // No instance is registered yet, so the first round of callbacks must send nothing.
        val manager = InstanceManager(lazyOf(Any()))
        val wrapper = ResultWrapper(object : PigeonApi(ProxyApiRegistrar(messenger, manager)) {})
        val view = WebView(activity)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://a"); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val cert = object : ClientCertRequest() {
            override fun getKeyTypes() = null; override fun getPrincipals() = null; override fun getHost() = ""; override fun getPort() = 0
            override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}; override fun ignore() {}; override fun cancel() {}
        }
        val m = Message.obtain()
        val ssl = object : SslErrorHandler() {}
        val sslError = SslError(0, null as SslCertificate?, "")
        val error = object : WebResourceError() { override fun getErrorCode() = 0; override fun getDescription() = "" }
        val response = WebResourceResponse("", "", null)
        // Each args element holds the extra arguments, after the view, for the callback of the
        // same index in names.
        val args = listOf(listOf(cert), listOf(request), listOf(m, m), listOf(ssl, sslError), listOf(request, error), listOf(request, response))
        fun runAll() {
            DataLoadAction(wrapper, 13, view, cert).run(); DataLoadAction(wrapper, 14, view, request).run()
            // Kinds 5 to 8 take args 2 to 5. For example, t=5 sends onFormResubmission with the
            // message twice, and t=8 sends onReceivedHttpError with the request and the response.
            for (t in 5..8) CallbackTask(t, wrapper, view, args[t - 3][0], args[t - 3][1]).run()
        }
        runAll()
        assertTrue(sent.isEmpty())
        // Once wrapper is added to the manager under 1L, every callback in the second round is
        // sent.
        manager.handle(1L, wrapper)
        runAll()
        // Each message is the wrapper, then the view, then that callback's own arguments, in names
        // order.
        assertEquals(names.zip(args) { n, a -> n to listOf(wrapper, view) + a }, sent)
    }

    @Test
    fun tracksTheMediaPeriodQueue() {
        // A player whose state has one playlist item with uid "u", so the tracker has a timeline
        // to index.
        val player = object : SimpleBasePlayer(Looper.getMainLooper()) {
            override fun getState() = State.Builder().setPlaylist(listOf(MediaItemData.Builder("u").build())).build()
        }
        val a = MediaSource.MediaPeriodId("u")
        val b = MediaSource.MediaPeriodId("v")
        val tracker = PeriodQueueTracker()
        // Kind 7 with queue (a, b) and reading period b. The expected result is a playing and
        // current period of a, a reading period of b, and timelines keyed by a only.
        DataLoadAction(Y_2(Y_2.Collector(tracker, player)), 7, ImmutableList.builder<MediaSource.MediaPeriodId>().add(a, b), b).run()
        assertEquals(listOf(listOf(a, b), a, b, a, setOf(a)), listOf(tracker.queue, tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod, tracker.timelines.keys))
    }

    @Test
    fun deletesTheMessagingTokenOnAWorkerThread() {
        val app = AppInstance("1:123:android:x", null)
        val tokens = mutableListOf<Any?>()
        // Builds the messaging stack with the given installations and RPC, runs kind 16 on its own
        // thread, and waits up to five seconds. The returned source holds the outcome.
        fun delete(installations: Any, rpc: Rpc, gms: Boolean) = TaskCompletionSource<Any?>().also { done ->
            val store = FirebaseMessaging.GmsRpc(GmsMetadata(activity), installations, RpcClient(app, rpc), gms)
            Thread(DataLoadAction(FirebaseMessaging(activity, app, store) { t, d -> tokens += t to d }, 16, done, TokenRequest("t"))).apply { start(); join(5000) }
        }
        // With gms false and a plain object as installations, deletion fails with
        // MISSING_INSTANCEID_SERVICE as the cause, and the token callback never fires.
        val failed = delete(Any(), Rpc(activity), false)
        assertEquals("MISSING_INSTANCEID_SERVICE", failed.task.exception!!.cause!!.message)
        assertTrue(tokens.isEmpty())

        // Installs a package record for Google Play services before the second run.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms"; versionCode = 261200000 })
        val sent = mutableListOf<Bundle>()
        val rpc = object : Rpc(activity) {
            // The fake RPC records the bundle it is sent and answers with "unregistered".
            override fun send(b: Bundle) = Tasks.forResult(Bundle().apply { putString("unregistered", "1") }).also { sent += b }
        }
        val installations = object : FirebaseInstallationsApi {
            // Records "deleted" when the installation is deleted, so its position in tokens shows
            // the order of events.
            override fun delete() = Tasks.forResult<Void>(null).also { tokens += "deleted" }
            override fun getId() = TODO(); override fun getToken(f: Boolean) = TODO()
            override fun registerFidListener(l: com.google.firebase.installations.internal.FidListener) = TODO()
        }
        assertTrue(delete(installations, rpc, true).task.isSuccessful)
        // Exactly one RPC bundle is sent, with delete "1" and sender "123". Installation deletion
        // comes first, then the callback with token "t" and true.
        assertEquals(listOf("1", "123", listOf("deleted", "t" to true)), listOf(sent.single().getString("delete"), sent.single().getString("sender"), tokens))
    }

    @Test
    fun forwardsToFragmentRendererAndDeviceHelpers() {
        val box = FrameLayout(activity)
        val child = View(activity)
        box.addView(child)
        // startViewTransition keeps the child attached after removeView until the transition ends.
        box.startViewTransition(child)
        box.removeView(child)
        val operation = f_2.Operation()
        val effect = f_2(f_2.Info(operation))
        // Kind 4 ends the transition. The child's parent becomes null and the effect is marked
        // completed on its operation.
        DataLoadAction(box, 4, child, effect).run()
        assertEquals(listOf(null, listOf(effect)), listOf(child.parent, operation.completedEffects))

        val into = Fragment()
        var ended: Any? = null
        into.setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementEnd(n: List<String>, e: List<View>, s: List<View>?) { ended = n }
        })
        // Kind 5 reaches the entering fragment's SharedElementCallback with the names of the
        // mapped views, here just "x".
        DataLoadAction(E0_2(Fragment()), 5, E0_2(into), n_2(true, mapOf("x" to child))).run()
        val rect = Rect()
        // Laid out from (1, 2) to (5, 8). Kind 6 fills rect with the view's own bounds (0, 0, 4,
        // 6), that is width 4 and height 6.
        child.layout(1, 2, 5, 8)
        DataLoadAction(null, 6, child, rect).run()
        assertEquals(listOf(listOf("x"), Rect(0, 0, 4, 6)), listOf(ended, rect))

        val data = Hashtable<String, String>()
        // Kind 10 passes the OTA result and its data to the controller's listener unchanged.
        DataLoadAction(BBDeviceOTAController { r, d -> ended = r to d }, 10, BBDeviceOTAController.OTAResult.SUCCESS, data).run()
        assertEquals(BBDeviceOTAController.OTAResult.SUCCESS to data, ended)
        // Without a kind, the task runs its lambda and does not let the IllegalStateException
        // escape. ended shows the lambda ran.
        DataLoadAction(ActivityFramesTracker(), { ended = "ran"; throw IllegalStateException() }, "t").run()
        assertEquals("ran", ended)

        val egl = EglRenderer()
        val frame = EglRenderer.FrameListener {}
        val render = EglRenderer.RenderListener {}
        egl.frameListeners += frame; egl.renderListeners += render
        val latch = CountDownLatch(3)
        // Kinds 17 and 18 each remove one listener from the renderer and count the latch down
        // once.
        DataLoadAction(egl, 17, latch, frame).run()
        DataLoadAction(egl, 18, latch, render).run()
        // Kind 4 takes a screenshot. draw throws, so the logger gets "Taking screenshot failed."
        // and the latch still counts down, reaching 0 from 3.
        CallbackTask(4, object : View(activity) { override fun draw(c: Canvas) = throw IllegalStateException() }, Canvas(), ILogger { m, _ -> ended = m }, latch).run()
        assertEquals(listOf(0L, emptyList<Any>(), emptyList<Any>(), "Taking screenshot failed."), listOf(latch.count, egl.frameListeners, egl.renderListeners, ended))
        val out = ByteArrayOutputStream()
        val buffer = VideoFrame.I420Buffer(byteArrayOf(7))
        // Kind 19 writes a FRAME header line followed by the frame's single data byte, then
        // releases the buffer.
        DataLoadAction(VideoFileRenderer(out), 19, buffer, VideoFrame(buffer)).run()
        assertEquals("FRAME\n\u0007", out.toString())
        assertTrue(buffer.released)
    }

    @Test
    fun completesIntentsAndReleasesAudioTracks() {
        val completion = TaskCompletionSource<Any?>()
        // runCatching keeps an exception from ending the test; either way, kind 15 has to complete
        // the task source.
        runCatching { DataLoadAction(app.messaging.IntentHandlingService { throw IllegalStateException() }, 15, Intent(), completion).run() }
        assertTrue(completion.task.isComplete)

        var released = 0
        // One pending release. After it, the count must be 0 and the shared executor must be shut
        // down and cleared.
        AudioTrackReleaser.pendingReleaseCount = 1
        val shared = Executors.newSingleThreadExecutor()
        AudioTrackReleaser.releaseExecutor = shared
        val track = android.media.AudioTrack.Builder().build()
        // Kind 22 releases the track. The listener is only checked after idle, once the main
        // looper has run.
        DataLoadAction(track, 22, android.os.Handler(Looper.getMainLooper()), app.playback.ReleaseListener { released++ }).run()
        idle()
        assertEquals(1, released)
        assertEquals(0, AudioTrackReleaser.pendingReleaseCount)
        assertTrue(shared.isShutdown && AudioTrackReleaser.releaseExecutor == null)
    }

    @Test
    fun startsPickersEditorsPermissionsAndRingtonePicker() {
        // Kinds 20 and 21 start a pick intent and an ACTION_EDIT intent for the given URI, each
        // for a result with the request's code.
        DataLoadAction(activity, 20, Intent(Intent.ACTION_PICK), PickRequest(5)).run()
        assertEquals(5, shadowOf(activity).nextStartedActivityForResult.requestCode)
        DataLoadAction(activity, 21, Uri.parse("content://c/1"), EditRequest(6)).run()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf<Any?>(6, Intent.ACTION_EDIT, "content://c/1"), listOf(edit.requestCode, edit.intent.action, edit.intent.dataString))
        // Kind 99 requests the listed permissions with the request's code.
        DataLoadAction(activity, 99, arrayOf("android.permission.READ_CONTACTS"), PermissionRequest(7)).run()
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)

        // Type names map to RingtoneManager types: upper-case ALARM gives 4, ringtone 1,
        // notification 2, and null 7.
        for ((type, code) in listOf("ALARM" to 4, "ringtone" to 1, "notification" to 2, null to 7)) {
            // Kind 12 starts the picker with code 8, uses the call's existingUri, and shows both
            // the default and the silent entries.
            CallbackTask(12, activity, RingtoneRequest(8), type, MethodCall("pick", mapOf("existingUri" to "content://r/1"))).run()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(listOf<Any?>(8, code, Uri.parse("content://r/1"), true, true), listOf(picker.requestCode,
                picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0), picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri::class.java),
                picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false), picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)))
        }
    }

    @Test
    fun callbackTasksReplyThroughTheirResults() {
        CallbackTask(2, AnyThreadResult(sink), "c2", "m2", null).run()
        CallbackTask(3, AnyThreadSink(sink::error), "c3", "m3", null).run()
        // Kinds 2, 3 and 9 each reply with an error through their own result type: code, message,
        // then details.
        CallbackTask(9, results.ResultHolder(sink), "c", "m", 1).run()
        // A directory named d already exists, so saving to d fails with SAVE_FAILED.
        File(activity.filesDir, "d").mkdir()
        CallbackTask(10, FileSaveHandler(activity), sink, "d", byteArrayOf(1)).run()
        // A normal save writes the byte to f.txt and replies with the file name.
        CallbackTask(10, FileSaveHandler(activity), sink, "f.txt", byteArrayOf(1)).run()
        // Opening an https URI starts ACTION_VIEW and replies success with null.
        CallbackTask(activity, Uri.parse("https://x"), media.SuccessSender(), sink).run()
        // checkActivities makes Robolectric resolve intents against installed apps, so "none:x"
        // finds no handler and the reply is OPEN_FAILED.
        shadowOf(activity.application).checkActivities(true)
        CallbackTask(activity, Uri.parse("none:x"), media.SuccessSender(), sink).run()
        assertEquals(listOf(listOf("c2", "m2", null), listOf("c3", "m3", null), listOf("c", "m", 1), listOf("SAVE_FAILED", "Could not save d", null),
            listOf("f.txt"), listOf(null), listOf("OPEN_FAILED", "No app can open none:x", null)), sink.replies)
        assertEquals(listOf<Byte>(1), File(activity.filesDir, "f.txt").readBytes().toList())
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
