package app.dispatch

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebResourceRequest
import app.audio.AudioTrackReleaser
import app.emoji.LoadCallback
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

class RecordingSink : ResultSink {
    val replies = mutableListOf<Any?>()
    override fun success(result: Any?) { replies.add(listOf(result)) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(listOf(errorCode, errorMessage, errorDetails)) }
    override fun notImplemented() { replies += "notImplemented" }
}

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sink = RecordingSink()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun handlerWorksOnTheExecutorAndRepliesOnMain() {
        val executor = Executors.newSingleThreadExecutor()
        var worker: Thread? = null
        val handler = object : BaseContactsHandler(activity, executor) {
            override fun invokeCall(call: MethodCall, handler: ResultSink) {
                worker = Thread.currentThread()
                if (call.method == "fail") throw IOException() else sendError("message", "code", mapOf("k" to 1), handler)
            }
        }
        handler.handle(MethodCall("m", null), sink)
        handler.handle(MethodCall("fail", null), sink)
        executor.shutdown(); executor.awaitTermination(5, TimeUnit.SECONDS)
        assertTrue(sink.replies.isEmpty())
        idle()
        assertNotEquals(Looper.getMainLooper().thread, worker)
        assertEquals(listOf(listOf("code", "message", mapOf("k" to 1)), listOf("flutter_contacts_error", "Failed to handle fail: IOException", null)), sink.replies)
    }

    @Test
    fun storesTokensWritesBytesAndSchedulesEvents() {
        var refreshed = 0
        val state = SessionState(Session { refreshed++ })
        DataLoadAction(SegmentTask(lazyOf(state)), 0, "seg", SegmentEntry("id1", "tok")).run()
        DataLoadAction(SegmentTask(lazyOf(state)), 0, "seg2", SegmentEntry("id2", null)).run()
        assertEquals(mapOf("id1" to "tok"), state.session.registry.index.entries)
        assertEquals("seg2" to 2, state.currentName to refreshed)
        assertTrue(state.session.dirty)

        val out = ByteArrayOutputStream()
        DataLoadAction(StreamWriter(out), 1, byteArrayOf(1, 2), null).run()
        DataLoadAction(StreamWriter(object : java.io.OutputStream() { override fun write(b: Int) = throw IOException() }), 1, byteArrayOf(1), null).run()
        assertEquals(listOf<Byte>(1, 2), out.toByteArray().toList())

        val store = EventStore()
        val uploads = mutableListOf<TransportTarget>()
        val event = object : TransportEvent {}
        val decorated = object : TransportEvent {}
        val scheduler = EventScheduler({ name -> if (name == "cct") app.uploader.UploadBackend { decorated } else null }, store, { uploads += it })
        val warnings = mutableListOf<String>()
        EventScheduler.LOGGER.addHandler(object : Handler() {
            override fun publish(r: LogRecord) { warnings += r.message }
            override fun flush() {}
            override fun close() {}
        })
        val target = TransportTarget { "cct" }
        DataLoadAction(scheduler, target, object : app.reporting.ScheduleCallback {}, event).run()
        DataLoadAction(scheduler, 12, TransportTarget { "x" }, event).run()
        assertEquals(listOf<Pair<TransportTarget, TransportEvent>>(target to decorated), store.events)
        assertEquals(listOf(target), uploads)
        assertEquals(listOf("Transport backend 'x' is not registered"), warnings)
    }

    @Test
    fun emojiConfigFailsWithoutAProviderAndShutsTheExecutor() {
        var failure: Throwable? = null
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        DataLoadAction(EmojiLoaderHost(activity), 3, object : LoadCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) {}
            override fun onFailed(throwable: Throwable?) { failure = throwable }
        }, executor).run()
        assertEquals("EmojiCompat font provider not available on this device.", failure!!.message)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun sendsWebViewClientCallbacksOnlyForRegisteredInstances() {
        val messenger = DartMessenger()
        val sent = mutableListOf<Any?>()
        messenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading") { message, reply -> sent += message; reply(listOf(null)) }
        val manager = InstanceManager(lazyOf(Any()))
        val wrapper = ResultWrapper(object : PigeonApi(ProxyApiRegistrar(messenger, manager)) {})
        val view = WebView(activity)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://a"); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }
        DataLoadAction(wrapper, 14, view, request).run()
        assertTrue(sent.isEmpty())
        manager.handle(1L, wrapper)
        DataLoadAction(wrapper, 14, view, request).run()
        assertEquals(listOf(listOf(wrapper, view, request)), sent)
    }

    @Test
    fun completesIntentsAndReleasesAudioTracks() {
        val completion = TaskCompletionSource<Any?>()
        runCatching { DataLoadAction(app.messaging.IntentHandlingService { throw IllegalStateException() }, 15, Intent(), completion).run() }
        assertTrue(completion.task.isComplete)

        var released = 0
        AudioTrackReleaser.pendingReleaseCount = 1
        val shared = Executors.newSingleThreadExecutor()
        AudioTrackReleaser.releaseExecutor = shared
        val track = android.media.AudioTrack.Builder().build()
        DataLoadAction(track, 22, android.os.Handler(Looper.getMainLooper()), app.playback.ReleaseListener { released++ }).run()
        idle()
        assertEquals(1, released)
        assertEquals(0, AudioTrackReleaser.pendingReleaseCount)
        assertTrue(shared.isShutdown && AudioTrackReleaser.releaseExecutor == null)
    }

    @Test
    fun startsPickersEditorsPermissionsAndRingtonePicker() {
        DataLoadAction(activity, 20, Intent(Intent.ACTION_PICK), PickRequest(5)).run()
        assertEquals(5, shadowOf(activity).nextStartedActivityForResult.requestCode)
        DataLoadAction(activity, 21, Uri.parse("content://c/1"), EditRequest(6)).run()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf<Any?>(6, Intent.ACTION_EDIT, "content://c/1"), listOf(edit.requestCode, edit.intent.action, edit.intent.dataString))
        DataLoadAction(activity, 99, arrayOf("android.permission.READ_CONTACTS"), PermissionRequest(7)).run()
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)

        for ((type, code) in listOf("ALARM" to 4, "ringtone" to 1, "notification" to 2, null to 7)) {
            CallbackTask(12, activity, RingtoneRequest(8), type, MethodCall("pick", mapOf("existingUri" to "content://r/1"))).run()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(listOf<Any?>(8, code, Uri.parse("content://r/1"), true, true), listOf(picker.requestCode,
                picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0), picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri::class.java),
                picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false), picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)))
        }
    }

    @Test
    fun callbackTasksReplyThroughTheirResults() {
        CallbackTask(9, results.ResultHolder(sink), "c", "m", 1).run()
        File(activity.filesDir, "d").mkdir()
        CallbackTask(10, FileSaveHandler(activity), sink, "d", byteArrayOf(1)).run()
        CallbackTask(10, FileSaveHandler(activity), sink, "f.txt", byteArrayOf(1)).run()
        CallbackTask(activity, Uri.parse("https://x"), media.SuccessSender(), sink).run()
        assertEquals(listOf(listOf("c", "m", 1), listOf("d"), listOf("f.txt"), listOf(null)), sink.replies)
        assertEquals(listOf<Byte>(1), File(activity.filesDir, "f.txt").readBytes().toList())
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }
}
