/*
 * Bundles many unrelated deferred actions into one Runnable. The integer type picks a branch in
 * run, and that branch casts the four untyped fields to whatever it needs, so a task built with
 * mismatched values fails with ClassCastException only when it runs. Several branches answer a
 * method result with an error, either directly or through a wrapper, and four forward
 * WebViewClient events over a message channel. Others save a file, open a URI or launch the
 * ringtone picker. BaseContactsHandler.sendError builds type 1 tasks, and the secondary
 * constructor builds type 11 tasks.
 */
package contacts.handlers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Canvas
import android.media.RingtoneManager
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.valsaza.webrtc.utils.AnyThreadResult
import com.valsaza.webrtc.utils.AnyThreadSink
import com.stripe.stripeterminal.io.sentry.ILogger
import com.stripe.stripeterminal.io.sentry.android.core.internal.util.ScreenshotUtils

import app.models.ResultSink
import app.webview.ResultWrapper
import app.webview.WebViewMessageHandler

import channel.MethodCall
import channel.MethodResult

import callbacks.IgnoringCompletion

import messaging.MessageChannel

import results.ResultHolder

import media.FileSaveHandler
import media.RingtoneRequest
import media.SuccessSender

import java.util.Locale
import java.util.concurrent.CountDownLatch

/**
 * Runnable that performs one of several deferred actions, selected by [type].
 */
class CallbackTask(
    val type: Int,
    val context: Any?,
    val activityWrapper: Any?,
    val methodCall: Any?,
    val dispatcher: Any?,
) : Runnable {

    /**
     * Fixes type 11 and stores the result first, matching the casts in that branch: context is the
     * sink, activityWrapper the activity, methodCall the URI and dispatcher the sender.
     */
    constructor(activity: Activity, uri: Uri, successSender: SuccessSender, result: ResultSink) :
        this(11, result, activity, uri, successSender)

    override fun run() {
        // Any type outside 0 to 11 falls through to the ringtone picker branch.
        when (type) {
            0 -> {
                val result = context as ResultSink
                val exception = activityWrapper as Throwable
                val handler = methodCall as BaseContactsHandler

                // Only a SecurityException gets the handler's overridable errorCode; every other
                // throwable uses the fixed default code.
                val errorCode = if (exception is SecurityException) {
                    handler.errorCode
                } else {
                    "flutter_contacts_error"
                }

                // The message joins the method name with the exception's message or, when that is
                // null, its simple class name: a call named delete that fails with a message-less
                // IllegalStateException reads Failed to handle delete: IllegalStateException.
                result.error(errorCode, "Failed to handle ${(dispatcher as MethodCall).method}: ${exception.message ?: exception::class.java.simpleName}", null)
            }

            // The fields hold code, message and details in that order, as sendError supplies them.
            1 -> {
                (context as MethodResult).error(
                    activityWrapper as String,
                    methodCall as String,
                    dispatcher,
                )
            }

            // Uses the same code, message and details shape as type 1, passed to
            // AnyThreadResult.error together with the target instance; type 3 does the same for
            // AnyThreadSink.
            2 -> {
                AnyThreadResult.error(
                    context as AnyThreadResult,
                    activityWrapper as String,
                    methodCall as String,
                    dispatcher,
                )
            }

            3 -> {
                AnyThreadSink.error(
                    context as AnyThreadSink,
                    activityWrapper as String,
                    methodCall as String,
                    dispatcher,
                )
            }

            4 -> {
                // Forwards the four fields unchanged, cast to View, Canvas, ILogger and
                // CountDownLatch.
                ScreenshotUtils.b(
                    context as View,
                    activityWrapper as Canvas,
                    methodCall as ILogger,
                    dispatcher as CountDownLatch,
                )
            }

            5 -> {
                // Types 5 to 8 share one pattern: the wrapper itself is the first element of the
                // message, so it must still be registered in the registrar's instance manager
                // before anything is sent, and the reply goes to a handler wrapping a fresh
                // IgnoringCompletion.
                val pigeonApi = (context as ResultWrapper).pigeonApi
                val callback = IgnoringCompletion(15)
                val pigeonRegistrar = pigeonApi.registrar
                if (pigeonRegistrar.instanceManager.containsInstance(context)) {
                    // The channel name carries the callback name, and the payload is the wrapper,
                    // the WebView and the two event objects, which here are both Messages.
                    MessageChannel(
                        pigeonRegistrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                        pigeonRegistrar.getCodec(),
                        null,
                    ).send(listOf(context, activityWrapper as WebView, methodCall as Message, dispatcher as Message), WebViewMessageHandler(callback, 9))
                } else {
                    // Unregistered instance: nothing is sent over the channel, and a
                    // missing-instance-error is passed to PigeonResults.error.
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                        "",
                    )
                }
            }

            6 -> {
                val pigeonApi = (context as ResultWrapper).pigeonApi
                val callback = IgnoringCompletion(15)
                val pigeonRegistrar = pigeonApi.registrar
                if (pigeonRegistrar.instanceManager.containsInstance(context)) {
                    // The payload is the wrapper, the WebView, the SslErrorHandler and the
                    // SslError.
                    MessageChannel(
                        pigeonRegistrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                        pigeonRegistrar.getCodec(),
                        null,
                    ).send(listOf(context, activityWrapper as WebView, methodCall as SslErrorHandler, dispatcher as SslError), WebViewMessageHandler(callback, 10))
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                        "",
                    )
                }
            }

            7 -> {
                val pigeonApi = (context as ResultWrapper).pigeonApi
                val callback = IgnoringCompletion(15)
                val pigeonRegistrar = pigeonApi.registrar
                if (pigeonRegistrar.instanceManager.containsInstance(context)) {
                    // The payload is the wrapper, the WebView, the failed WebResourceRequest and
                    // its WebResourceError.
                    MessageChannel(
                        pigeonRegistrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        pigeonRegistrar.getCodec(),
                        null,
                    ).send(listOf(context, activityWrapper as WebView, methodCall as WebResourceRequest, dispatcher as WebResourceError), WebViewMessageHandler(callback, 6))
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                        "",
                    )
                }
            }

            8 -> {
                val pigeonApi = (context as ResultWrapper).pigeonApi
                val callback = IgnoringCompletion(15)
                val pigeonRegistrar = pigeonApi.registrar
                if (pigeonRegistrar.instanceManager.containsInstance(context)) {
                    // Unlike types 5 to 7, the reply goes to an HttpErrorReply rather than a
                    // WebViewMessageHandler, and the payload ends with the WebResourceResponse.
                    MessageChannel(
                        pigeonRegistrar.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                        pigeonRegistrar.getCodec(),
                        null,
                    ).send(listOf(context, activityWrapper as WebView, methodCall as WebResourceRequest, dispatcher as WebResourceResponse), com.stripe.stripeterminal.io.sentry.util.HttpErrorReply(callback, 29))
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.error(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                        "",
                    )
                }
            }

            // Uses the same error shape as type 1, but reaches the result through a ResultHolder.
            9 -> {
                (context as ResultHolder).result.error(
                    activityWrapper as String,
                    methodCall as String,
                    dispatcher,
                )
            }

            10 -> {
                // The success payload is the file name, and the failure message names the file
                // too, such as Could not save notes.txt.
                val fileSaveHandler = context as FileSaveHandler
                val result = activityWrapper as MethodResult
                val fileName = methodCall as String
                val bytes = dispatcher as ByteArray
                // A failure in saveFile is answered as an error, and success only once the file
                // was written.
                runCatching { fileSaveHandler.saveFile(fileName, bytes) }
                    .onSuccess { fileSaveHandler.sendSuccess(result, fileName) }
                    .onFailure { result.error("SAVE_FAILED", "Could not save $fileName", null) }
            }

            11 -> {
                val result = context as ResultSink
                val activity = activityWrapper as Activity
                val uri = methodCall as Uri
                val successSender = dispatcher as SuccessSender
                // startActivity throws ActivityNotFoundException when nothing handles the URI; the
                // catch answers that as an error instead of a crash.
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, uri),
                    )
                    // Reached only when startActivity returned, so success with null data means
                    // the view intent was handed off.
                    successSender.sendSuccess(result, null)
                } catch (e: ActivityNotFoundException) {
                    result.error("OPEN_FAILED", "No app can open $uri", null)
                }
            }

            else -> {
                // In this branch context is the Activity, methodCall the optional type name and
                // dispatcher the call that carries existingUri.
                val ringtoneRequest = activityWrapper as RingtoneRequest
                // Lowercasing under Locale.ROOT keeps the match independent of the device
                // language, so Alarm and ALARM both give TYPE_ALARM.
                val typeName = methodCall as String?
                val lowercaseName = typeName?.lowercase(Locale.ROOT)
                // A null or unrecognised name gives TYPE_ALL.
                val ringtoneType = when (lowercaseName) {
                    "notification" -> RingtoneManager.TYPE_NOTIFICATION
                    "ringtone" -> RingtoneManager.TYPE_RINGTONE
                    "alarm" -> RingtoneManager.TYPE_ALARM
                    else -> RingtoneManager.TYPE_ALL
                }

                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType)

                // When existingUri is absent the extra stays null, so no existing ringtone URI is
                // passed to the picker.
                val argument = (dispatcher as MethodCall).argument("existingUri") as String?
                var uri: Uri? = null
                if (argument != null) {
                    uri = Uri.parse(argument)
                }
                // Both the default and the silent entries are offered, and startActivityForResult
                // uses the request's requestCode so the returned result can be matched to this
                // request.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri).putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true).putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true).also {
                    (context as Activity).startActivityForResult(it, ringtoneRequest.requestCode)
                }
            }
        }
    }
}
