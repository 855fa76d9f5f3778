/*
 * One object stands in for many unrelated listeners: it implements several callback interfaces,
 * and each override casts the fixed `target` to the type that callback needs. `kind` chooses the
 * variant inside accept, dispatchTime, onReply, invoke and onComplete, while matches, onMessage
 * and then ignore it. Both values are set at construction and never change, so whoever builds an
 * instance must pair each kind with a target of the matching type or the casts throw
 * ClassCastException.
 */
package app.webview

import androidx.media3.exoplayer.analytics.AnalyticsListener
import analytics.PlayerInfo
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DecoderCounters

import androidx.media3.extractor.CeaUtil
import channels.ChannelHandler
import channels.ResultCallback

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.stripe.bbpos.sdk.PigeonResults

import extractors.TrackGroupHolder

import io.flutter.plugins.webviewflutter.AndroidWebKitError
import io.ktor.util.pipeline.PigeonErrors

import java.io.IOException
import java.util.concurrent.ScheduledFuture

import kotlin.Result

import kotlinx.coroutines.CompletableDeferred

import androidx.media3.exoplayer.source.LoadEventInfo
import mediacontainer.TimedDataListener
import androidx.media3.exoplayer.source.MediaLoadData
import mediautil.InvokeListener
import androidx.media3.common.util.ParsableByteArray
import mediautil.ValueConsumer
import messaging.MessageReply
import messagingservice.Dispatcher
import messagingservice.TaskHolder
import subtitles.ChunkCodec
import subtitles.ChunkEntry
import androidx.media3.extractor.text.CuesWithTiming
import subtitles.ChunkQueue
import views.ViewFilter

/**
 * One class serves many callback interfaces: `kind` picks the behaviour, and `target` is the
 * value the callback works on.
 */
class SwitchCallback(
  val target: Any?,
  val kind: Int,
) : ResultCallback, ChannelHandler, Continuation<Any?, Any?>, OnCompleteListener<Any?>,
  ViewFilter, ValueConsumer, InvokeListener, TimedDataListener {

  // Load-error callback: only the media load data is kept.
  constructor(
    eventTime: AnalyticsListener.EventTime,
    loadInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    error: IOException,
    wasCanceled: Boolean,
  ) : this(mediaLoadData, 16)

  /**
   * Drops the analytics event time and keeps only the target and kind, so the instance acts the
   * same as one built with the primary constructor.
   */
  constructor(
    eventTime: AnalyticsListener.EventTime,
    target: Any?,
    kind: Int,
  ) : this(target, kind)

  /**
   * Returns true at the first class in the target array that the view is an instance of, so an
   * empty array always yields false.
   */
  override fun matches(view: View): Boolean {
    val classes = target as Array<Class<*>>
    for (clazz in classes) {
      if (clazz.isInstance(view)) {
        return true
      }
    }
    return false
  }

  /**
   * Kind 11 encodes each cue batch into a chunk entry on a ChunkQueue; every other kind appends
   * the raw CuesWithTiming to an ImmutableList builder.
   */
  override fun accept(o: Any?) {
    when (kind) {
      11 -> {
        val queue = target as ChunkQueue
        val info = o as CuesWithTiming
        // The encoded payload carries the duration, and the start time is stored beside it in the
        // entry.
        val encodedCues = ChunkCodec.encode(info.durationUs, info.cues)
        val chunkEntry = ChunkEntry(info.startTimeUs, encodedCues)

        queue.entries.add(chunkEntry)
        val seekTimeUs = queue.seekTimeUs
        // Entries are always queued; they are also written when no seek time is set or the chunk
        // ends at or after it.
        if (seekTimeUs == C.TIME_UNSET ||
            info.endTimeUs >= seekTimeUs
        ) {
          queue.write(chunkEntry)
        }

      }
      else -> (target as ImmutableList.Builder<CuesWithTiming>).add(o as CuesWithTiming)
    }
  }

  /**
   * Both branches write into the holder's outputs; kind 18 uses CeaUtil.consume and every other
   * kind uses consumeCcData.
   */
  override fun dispatchTime(presentationTimeUs: Long, data: ParsableByteArray) {
    val holder = target as TrackGroupHolder
    when (kind) {
      18 -> CeaUtil.consume(presentationTimeUs, data, holder.outputs)
      else -> CeaUtil.consumeCcData(presentationTimeUs, data, holder.outputs)
    }
  }

  /**
   * The message is a list whose first element is the instance identifier. A normal return replies
   * with a one-element list holding null, and any Throwable is replied as PigeonErrors' wrapped
   * form, so each message gets exactly one reply.
   */
  override fun onMessage(o: Any?, reply: MessageReply) {
    val host = target as ChannelHost
    val list = o as List<*>
    val identifier = list[0] as Long
    val replyList: List<Any?> = try {
      host.registrar.handler.handle(identifier, ResultWrapper(host))
      listOf(null)
    } catch (t: Throwable) {
      PigeonErrors.wrapError(t)
    }
    reply.reply(replyList)
  }

  /**
   * The kind only picks the channel name shown in the connection error: 0 is WebViewClient, 2 is
   * WebViewPoint, and any other kind is X509Certificate.
   */
  override fun onReply(o: Any?) {
    val callback = target as (Result<Unit>) -> Unit
    val channelName = when (kind) {
      0 -> "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance"
      2 -> "dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance"
      else -> "dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance"
    }
    if (o is List<*>) {
      // A list longer than one element is read as code, message and details of a failure; an empty
      // or one-element list counts as success, and a non-list reply, such as null, becomes a
      // channel error.
      if (o.size > 1) {
        callback.invoke(
          Result.failure<Unit>(
            AndroidWebKitError(
              o[0] as String,
              o[1] as String,
              o[2] as String?,
            )
          )
        )
      } else {
        callback.invoke(Result.success(Unit))
      }
    } else {
      callback.invoke(
        PigeonResults.channelError(
          channelName,
          "channelName",
          "channel-error",
          "Unable to establish connection on channel: '$channelName'.",
          ""
        )
      )
    }
  }

  /**
   * Kind 15 adds to the frame counters rather than replacing them, so repeated calls accumulate.
   * Any kind other than 14 and 15, such as 16 from the load-error constructor, records the load
   * data type as the IO error type.
   */
  override fun invoke(o: Any?) {
    when (kind) {
      14 -> {
        val error = target as PlaybackException
        val playerInfo = o as PlayerInfo
        playerInfo.pendingPlayerError = error
      }
      15 -> {
        val counters = target as DecoderCounters
        val playerInfo = o as PlayerInfo
        playerInfo.droppedFrames += counters.droppedBufferCount
        playerInfo.playedFrames += counters.renderedOutputBufferCount
      }
      else -> {
        val loadData = target as MediaLoadData
        val playerInfo = o as PlayerInfo
        playerInfo.ioErrorType = loadData.dataType
      }
    }
  }

  /**
   * Kind 7 uses trySetResult, so completing an already finished task does not throw. Kind 8
   * cancels the future without interrupting a running run.
   */
  override fun onComplete(task: Task<Any?>) {
    when (kind) {
      6 -> Dispatcher.complete(target as Intent)
      7 -> (target as TaskHolder).completion.trySetResult(null)
      8 -> (target as ScheduledFuture<*>).cancel(false)
      else -> kotlinx.coroutines.tasks.completeFromTask(target as CompletableDeferred<Any?>, task)
    }
  }

  /**
   * Bundle keys are checked in order, so a bundle with both registration_id and error returns the
   * registration id. An "RST" error becomes INSTANCE_ID_RESET, any other error text becomes the
   * exception message, and a bundle with none of these keys is logged before failing.
   */
  override fun then(task: Task<Any?>): Any? {
    val result = task.getResult(IOException::class.java) as Bundle?
    if (result == null) {
      throw IOException("SERVICE_NOT_AVAILABLE")
    }
    val registrationId = result.getString("registration_id")
    if (registrationId != null) {
      return registrationId
    }

    val unregistered = result.getString("unregistered")
    if (unregistered != null) {
      return unregistered
    }

    val error = result.getString("error")
    if ("RST" == error) {
      throw IOException("INSTANCE_ID_RESET")
    }

    if (error != null) {
      throw IOException(error)
    }

    Log.w("FirebaseMessaging", "Unexpected response: $result", Throwable())
    throw IOException("SERVICE_NOT_AVAILABLE")
  }
}
