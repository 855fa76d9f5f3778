/*
 * Tests SwitchCallback, whose integer kind, or in one case its constructor shape, decides what the
 * wrapped target receives. The cases are proxy instance creation and replies, caption chunk
 * queuing and dispatch, player statistics, class matching, task completion, and a registration
 * result read from a Bundle. Out is a TrackOutput that only records sample times, so the caption
 * tests assert which timestamps reached the output.
 */
package app.webview

import analytics.PlayerInfo
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.widget.Button
import android.widget.TextView
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Timeline
import androidx.media3.common.text.Cue
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.text.CuesWithTiming
import org.robolectric.RuntimeEnvironment
import channel.DartMessenger
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import extractors.TrackGroupHolder
import io.flutter.plugins.webviewflutter.AndroidWebKitError
import kotlinx.coroutines.CompletableDeferred
import messagingservice.Dispatcher
import messagingservice.TaskHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pigeon.ProxyApiRegistrar
import subtitles.ChunkQueue
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SwitchCallbackTest {
    /**
     * Parsable sample data is skipped so the input advances as it would with a real output.
     * sampleMetadata only records the time.
     */
    class Out : TrackOutput {
        val times = mutableListOf<Long>()
        override fun format(format: Format) {}
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int) = 0
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) = data.skipBytes(length)
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) { times += timeUs }
    }

    private val context = RuntimeEnvironment.getApplication() as Context

    @Test
    fun onMessageRegistersInstanceUnderDartId() {
        val manager = InstanceManager(lazy { Any() })
        val host = object : PigeonApi(ProxyApiRegistrar(DartMessenger(), manager)) {}
        val replies = mutableListOf<Any?>()
        // Kind 0 reads the first element as a Long id, builds a ResultWrapper bound to host, and
        // registers it in the manager under that id.
        SwitchCallback(host, 0).onMessage(listOf(7L), replies::add)
        assertSame(host, (manager.strongInstances[7L] as ResultWrapper).api)
        assertTrue(manager.containsInstance(manager.strongInstances[7L]))
        // A second registration under id 7 fails. The failure is sent back as a reply led by
        // IllegalArgumentException instead of being thrown.
        SwitchCallback(host, 0).onMessage(listOf(7L), replies::add)
        assertEquals(listOf(null), replies[0])
        assertEquals("IllegalArgumentException", (replies[1] as List<*>)[0])
        // An Int id fails the cast before any reply is sent, so the exception reaches the caller.
        assertThrows(ClassCastException::class.java) { SwitchCallback(host, 0).onMessage(listOf(7), replies::add) }
    }

    @Test
    fun onReplyDeliversResult() {
        val results = mutableListOf<Result<Unit>>()
        val cb: (Result<Unit>) -> Unit = { results += it }
        SwitchCallback(cb, 0).onReply(listOf(null))
        // A three-element list becomes an AndroidWebKitError carrying code, message and details in
        // that order.
        SwitchCallback(cb, 0).onReply(listOf("code", "msg", "details"))
        // Kind 2 turns a null reply into a channel-error whose message names
        // WebViewPoint.pigeon_newInstance.
        SwitchCallback(cb, 2).onReply(null)
        assertTrue(results[0].isSuccess)
        val error = results[1].exceptionOrNull() as AndroidWebKitError
        assertEquals(listOf("code", "msg", "details"), listOf(error.code, error.message, error.details))
        val channelError = results[2].exceptionOrNull() as AndroidWebKitError
        assertEquals("channel-error", channelError.code)
        assertTrue(channelError.message!!.contains("WebViewPoint.pigeon_newInstance"))
    }

    @Test
    fun acceptQueuesChunksAndWritesFromSeekPosition() {
        val out = Out()
        val queue = ChunkQueue(out)
        fun chunk(start: Long, duration: Long) = CuesWithTiming(listOf(Cue.Builder().setText("a").build()), start, duration)
        SwitchCallback(queue, 11).accept(chunk(1000, 500))
        // Every chunk is queued, and only writing depends on seekTimeUs.
        queue.seekTimeUs = 2000
        SwitchCallback(queue, 11).accept(chunk(1000, 500))
        SwitchCallback(queue, 11).accept(chunk(1500, 500))
        // The first chunk was written before the seek time was set. With seekTimeUs at 2000, the
        // chunk spanning 1000 to 1500 is queued but not written. The chunk spanning 1500 to 2000
        // is written at its start time, 1500.
        assertEquals(3, queue.entries.size)
        assertEquals(listOf(1000L, 1500L), out.times)
        val builder = ImmutableList.builder<CuesWithTiming>()
        // Kind 0 adds the chunk to an ImmutableList builder.
        SwitchCallback(builder, 0).accept(chunk(0, 1))
        assertEquals(1, builder.build().size)
    }

    @Test
    fun dispatchTimeRoutesCaptionData() {
        val out = Out()
        val holder = TrackGroupHolder(arrayOf(out))
        val ccData = intArrayOf(0x41, 0xFF, 0xFC, 0x80, 0x80)
        // Wraps the caption bytes in a message header carrying the GA94 identifier, followed by
        // one trailing byte.
        val sei = intArrayOf(4, 13, 0xB5, 0, 0x31, 'G'.code, 'A'.code, '9'.code, '4'.code, 3) + ccData + 0x80
        fun bytes(a: IntArray) = ParsableByteArray(ByteArray(a.size) { a[it].toByte() })
        // Kind 18 takes the wrapped form and writes a sample at time 10.
        SwitchCallback(holder, 18).dispatchTime(10, bytes(sei))
        // Kind 19 takes the bare caption bytes directly.
        SwitchCallback(holder, 19).dispatchTime(20, bytes(ccData))
        // Kind 18 given bare bytes writes nothing, so time 30 is absent.
        SwitchCallback(holder, 18).dispatchTime(30, bytes(ccData))
        assertEquals(listOf(10L, 20L), out.times)
    }

    @Test
    fun invokeUpdatesPlayerInfoByKind() {
        val info = PlayerInfo()
        val error = PlaybackException("x", null, PlaybackException.ERROR_CODE_TIMEOUT)
        // Kind 14 stores the error as the pending player error.
        SwitchCallback(error, 14).invoke(info)
        val counters = DecoderCounters().apply { droppedBufferCount = 2; renderedOutputBufferCount = 5 }
        SwitchCallback(counters, 15).invoke(info)
        // Kind 15 adds rather than replaces, so two calls give 4 dropped and 10 played frames.
        SwitchCallback(counters, 15).invoke(info)
        val eventTime = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
        // The five-argument load-error form sets ioErrorType, to 3 in this case.
        SwitchCallback(eventTime, LoadEventInfo(0, DataSpec(Uri.EMPTY), 0), MediaLoadData(3), IOException(), false).invoke(info)
        assertEquals(listOf<Any?>(error, 4, 10, 3), listOf(info.pendingPlayerError, info.droppedFrames, info.playedFrames, info.ioErrorType))
    }

    @Test
    fun matchesAnyListedClass() {
        // Button is a TextView subclass, so the second listed class matches even though Uri does
        // not.
        assertTrue(SwitchCallback(arrayOf(Uri::class.java, TextView::class.java), 0).matches(Button(context)))
        assertFalse(SwitchCallback(arrayOf(Button::class.java), 0).matches(TextView(context)))
        // An empty class list matches nothing.
        assertFalse(SwitchCallback(emptyArray<Class<*>>(), 0).matches(Button(context)))
    }

    @Test
    fun onCompleteByKind() {
        val lock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "t")
        lock.acquire(60_000)
        // Dispatcher.wakeLock is shared static state. Kind 6 releases it for an intent flagged as
        // wakeful.
        Dispatcher.wakeLock = lock
        val intent = Intent().putExtra(Dispatcher.EXTRA_WAKEFUL, true)
        val done = Tasks.forResult<Any?>("r")
        SwitchCallback(intent, 6).onComplete(done)
        assertFalse(lock.isHeld)
        val holder = TaskHolder()
        // Kind 7 completes the holder's completion source.
        SwitchCallback(holder, 7).onComplete(done)
        assertTrue(holder.completion.task.isSuccessful)
        val future = Executors.newSingleThreadScheduledExecutor().schedule({}, 1, TimeUnit.HOURS)
        // Kind 8 cancels the scheduled future.
        SwitchCallback(future, 8).onComplete(done)
        assertTrue(future.isCancelled)
        val deferreds = List(3) { CompletableDeferred<Any?>() }
        // Kind 0 maps a task's result, exception or cancellation onto the matching deferred
        // outcome.
        SwitchCallback(deferreds[0], 0).onComplete(done)
        SwitchCallback(deferreds[1], 0).onComplete(Tasks.forException(IOException("e")))
        SwitchCallback(deferreds[2], 0).onComplete(Tasks.forCanceled())
        assertEquals("r", deferreds[0].getCompleted())
        assertTrue(deferreds[1].getCompletionExceptionOrNull() is IOException)
        assertTrue(deferreds[2].isCancelled)
    }

    @Test
    fun thenReadsRpcBundle() {
        fun then(vararg pairs: Pair<String, String>): Any? =
            SwitchCallback(null, 5).then(Tasks.forResult<Any?>(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }))
        fun failure(task: Task<Any?>) = assertThrows(IOException::class.java) { SwitchCallback(null, 5).then(task) }.message
        // registration_id takes priority over unregistered.
        assertEquals("id", then("registration_id" to "id", "unregistered" to "u"))
        // unregistered takes priority over error.
        assertEquals("u", then("unregistered" to "u", "error" to "RST"))
        // The error value RST becomes INSTANCE_ID_RESET, and any other error text is passed
        // through as the message.
        assertEquals("INSTANCE_ID_RESET", failure(Tasks.forResult(Bundle().apply { putString("error", "RST") })))
        assertEquals("boom", failure(Tasks.forResult(Bundle().apply { putString("error", "boom") })))
        // A Bundle without these keys and a null result both fail with SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", failure(Tasks.forResult(Bundle())))
        assertEquals("SERVICE_NOT_AVAILABLE", failure(Tasks.forResult(null)))
        // A failed task's IOException message is kept.
        assertEquals("down", failure(Tasks.forException(IOException("down"))))
    }
}
