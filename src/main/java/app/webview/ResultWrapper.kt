package app.webview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.webkit.WebViewClient
import androidx.media3.common.C
import app.channel.ChannelBinding
import app.channel.ChannelHolder
import app.channel.ChannelHolderKey
import androidx.media3.extractor.text.CuesWithTiming
import app.contacts.ContactFieldReader
import app.feature.Feature
import app.feature.FeatureProvider
import app.image.AnnotationSpan
import app.image.CaptionCue
import app.image.CaptionCueBuilder
import app.image.FontFamilySpan
import app.image.MarkerSpan
import app.image.SpanBundle
import app.image.StyleSpan
import androidx.core.view.WindowInsetsCompat
import app.insets.InsetsListener
import mediautil.InvokeListener
import app.mapper.ValueMapper
import app.media.DefaultFeature
import channels.ChannelHandler
import messaging.MessageReply
import app.player.PlayerWrapper
import app.registry.Registrar
import app.registry.RegistrarFactory
import app.registry.RegistryKey
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.common.base.Function
import io.flutter.plugins.webviewflutter.AndroidWebKitError
import java.io.ByteArrayOutputStream
import java.util.Objects
import org.webrtc.EglThread

/**
 * One class plays many unrelated callback roles, and the constructor's kind decides which branch
 * each overridden method runs. For example, apply with kind 22 rebuilds a caption cue from a
 * Bundle, 23 turns a cue into a Bundle, 24 reads a duration, and any other kind returns a cue's
 * zIndex. reply, onMessage and then switch on the same number, so one instance behaves
 * consistently only for the role its kind was chosen for.
 */
class ResultWrapper(val kind: Int)  : ChannelHandler, MessageReply, InsetsListener, io.flutter.view.h_2, FeatureProvider, Continuation<Any?, Any?>, InvokeListener, Function<Any?, Any?>, RegistrarFactory,
    EglThread.ReleaseMonitor, ValueMapper {
    constructor(value: Any?, kind: Int) : this(kind)
    /**
     * Set only by the PigeonApi constructor. Instances built from a kind alone keep it null.
     */
    private var host: PigeonApi? = null

    /** The WebViewClient proxy instance created for Dart; it keeps the API that made it. */
    constructor(host: PigeonApi) : this(-1) {
        // kind is -1 here, so every kind-switched method on this instance takes its else branch.
        // For example, reply reports on the doUpdateVisitedHistory channel, apply returns a cue's
        // zIndex, and then returns -1.
        this.host = host
    }

    /**
     * The !! throws NullPointerException when read on an instance made without a PigeonApi,
     * because host stays null.
     */
    val api: PigeonApi get() = host!!
    /**
     * Reads through api, so it fails the same way when host is null.
     */
    val pigeonApi: PigeonApi get() = api

    /**
     * The argument's expected type depends on kind: a Bundle for 22, a CaptionCue for 23 and for
     * the else branch, and CuesWithTiming for 24. Any other argument type throws
     * ClassCastException at the cast.
     */
    override fun apply(v: Any?): Any? {
        when (kind) {
            22 -> {
                // Keys that are missing from the bundle leave the builder's own defaults in place,
                // because each field below is set only when its key is present.
                val bundle = v as Bundle
                val builder = CaptionCueBuilder()
                val charSequence = bundle.getCharSequence(CaptionCue.KEY_TEXT)
                // A bundle without text skips span rebuilding entirely, even if custom spans are
                // stored.
                if (charSequence != null) {
                    builder.text = charSequence
                    // Text and bitmap are kept mutually exclusive on the builder: setting one
                    // always clears the other.
                    builder.bitmap = null
                    val spanBundles = bundle.getParcelableArrayList<Bundle>(CaptionCue.KEY_CUSTOM_SPANS)
                    if (spanBundles != null) {
                        // SpannableString.valueOf returns the same object when it is already a
                        // SpannableString and otherwise copies the text, so spans can be attached
                        // without touching a non-spannable original.
                        val spannable: Spannable = SpannableString.valueOf(charSequence)
                        for (spanBundle in spanBundles) {
                            val start = spanBundle.getInt(SpanBundle.KEY_START)
                            val end = spanBundle.getInt(SpanBundle.KEY_END)
                            val flags = spanBundle.getInt(SpanBundle.KEY_FLAGS)
                            // The default of -1 means a span entry with no type matches none of
                            // the branches below and is dropped.
                            val type = spanBundle.getInt(SpanBundle.KEY_TYPE, -1)
                            // params is null for entries that were stored without parameters.
                            // Types 1, 2 and 4 dereference it with !!, so such an entry throws
                            // instead of being skipped.
                            val params = spanBundle.getBundle(SpanBundle.KEY_PARAMS)
                            // The stored type selects which span class is rebuilt; other types are skipped
                            when (type) {
                                // Type 1 needs a text string in params. requireNonNull throws
                                // NullPointerException when it is absent, and the whole decode
                                // fails.
                                1 -> spannable.setSpan(
                                    AnnotationSpan(
                                        Objects.requireNonNull<String>(params!!.getString(AnnotationSpan.KEY_TEXT)),
                                        params.getInt(AnnotationSpan.KEY_POSITION)
                                    ),
                                    start, end, flags
                                )
                                // Type 2 reads three ints. Missing ones come back as 0 from getInt
                                // rather than failing.
                                2 -> spannable.setSpan(
                                    StyleSpan(
                                        params!!.getInt(StyleSpan.KEY_MARK_SHAPE),
                                        params.getInt(StyleSpan.KEY_MARK_FILL),
                                        params.getInt(StyleSpan.KEY_POSITION)
                                    ),
                                    start, end, flags
                                )
                                // Type 3 carries no parameters, matching the encoder, which stores
                                // null params for it.
                                3 -> spannable.setSpan(MarkerSpan(), start, end, flags)
                                4 -> spannable.setSpan(
                                    FontFamilySpan(Objects.requireNonNull<String>(params!!.getString(FontFamilySpan.KEY_NAME))),
                                    start, end, flags
                                )
                            }
                        }
                        // The rebuilt spannable replaces the plain text that was set earlier.
                        builder.text = spannable
                        builder.bitmap = null
                    }
                }
                // getSerializable returns null when the key is absent, so the builder's alignment
                // is only overwritten when a value was stored.
                val textAlignment = bundle.getSerializable(CaptionCue.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
                if (textAlignment != null) {
                    builder.textAlignment = textAlignment
                }
                val multiRowAlignment = bundle.getSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                if (multiRowAlignment != null) {
                    builder.multiRowAlignment = multiRowAlignment
                }
                // A parcelable bitmap wins over stored PNG bytes, and either one clears the text.
                // A bundle holding both text and a bitmap therefore decodes to a bitmap-only cue.
                val bitmap = bundle.getParcelable<Bitmap>(CaptionCue.KEY_BITMAP_PARCELABLE)
                if (bitmap != null) {
                    builder.bitmap = bitmap
                    builder.text = null
                } else {
                    val byteArray = bundle.getByteArray(CaptionCue.KEY_BITMAP_BYTES)
                    if (byteArray != null) {
                        // decodeByteArray returns null for bytes it cannot decode. The cue then
                        // ends with neither text nor bitmap, because text is cleared on the next
                        // line anyway.
                        builder.bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        builder.text = null
                    }
                }
                // Line and lineType are applied only as a pair. A bundle with a line of 0.5f but
                // no line type leaves both at the builder defaults.
                if (bundle.containsKey(CaptionCue.KEY_LINE) && bundle.containsKey(CaptionCue.KEY_LINE_TYPE)) {
                    val line = bundle.getFloat(CaptionCue.KEY_LINE)
                    val lineType = bundle.getInt(CaptionCue.KEY_LINE_TYPE)
                    builder.line = line
                    builder.lineType = lineType
                }
                // Each optional key below is read only when present, so a stored 0 is kept, while
                // an absent key keeps the builder default.
                if (bundle.containsKey(CaptionCue.KEY_LINE_ANCHOR)) {
                    builder.lineAnchor = bundle.getInt(CaptionCue.KEY_LINE_ANCHOR)
                }
                if (bundle.containsKey(CaptionCue.KEY_POSITION)) {
                    builder.position = bundle.getFloat(CaptionCue.KEY_POSITION)
                }
                if (bundle.containsKey(CaptionCue.KEY_POSITION_ANCHOR)) {
                    builder.positionAnchor = bundle.getInt(CaptionCue.KEY_POSITION_ANCHOR)
                }
                // Like line, the text size and its type are set together or not at all.
                if (bundle.containsKey(CaptionCue.KEY_TEXT_SIZE) && bundle.containsKey(CaptionCue.KEY_TEXT_SIZE_TYPE)) {
                    val textSize = bundle.getFloat(CaptionCue.KEY_TEXT_SIZE)
                    val textSizeType = bundle.getInt(CaptionCue.KEY_TEXT_SIZE_TYPE)
                    builder.textSize = textSize
                    builder.textSizeType = textSizeType
                }
                if (bundle.containsKey(CaptionCue.KEY_SIZE)) {
                    builder.size = bundle.getFloat(CaptionCue.KEY_SIZE)
                }
                if (bundle.containsKey(CaptionCue.KEY_BITMAP_HEIGHT)) {
                    builder.bitmapHeight = bundle.getFloat(CaptionCue.KEY_BITMAP_HEIGHT)
                }
                if (bundle.containsKey(CaptionCue.KEY_WINDOW_COLOR)) {
                    // Having a window color stored is enough to mark the color as set here.
                    builder.windowColor = bundle.getInt(CaptionCue.KEY_WINDOW_COLOR)
                    builder.windowColorSet = true
                }
                if (!bundle.getBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, false)) {
                    builder.windowColorSet = false
                }
                if (bundle.containsKey(CaptionCue.KEY_VERTICAL_TYPE)) {
                    builder.verticalType = bundle.getInt(CaptionCue.KEY_VERTICAL_TYPE)
                }
                if (bundle.containsKey(CaptionCue.KEY_SHEAR_DEGREES)) {
                    builder.shearDegrees = bundle.getFloat(CaptionCue.KEY_SHEAR_DEGREES)
                }
                if (bundle.containsKey(CaptionCue.KEY_Z_INDEX)) {
                    builder.zIndex = bundle.getInt(CaptionCue.KEY_Z_INDEX)
                }
                // All accumulated builder fields become one immutable cue.
                return builder.build()
            }
            23 -> {
                // This is the inverse of kind 22. Every key written here is one that branch reads
                // back.
                val cue = v as CaptionCue
                val bitmap = cue.bitmap
                val bundle = Bundle()
                val text = cue.text
                if (text != null) {
                    bundle.putCharSequence(CaptionCue.KEY_TEXT, text)
                    // Only Spanned text can carry the custom spans. Plain CharSequence text is
                    // stored without a span list.
                    if (text is Spanned) {
                        val list = ArrayList<Bundle>()
                        // Each loop tags its entries with the type code the decoder switches on: 1
                        // annotation, 2 style, 3 marker, 4 font family. The codes must stay in
                        // step with the when in kind 22.
                        for (span in text.getSpans(0, text.length, AnnotationSpan::class.java)) {
                            val params = Bundle()
                            params.putString(AnnotationSpan.KEY_TEXT, span.text)
                            params.putInt(AnnotationSpan.KEY_POSITION, span.position)
                            list.add(SpanBundle.create(text, span, 1, params))
                        }
                        for (span in text.getSpans(0, text.length, StyleSpan::class.java)) {
                            val params = Bundle()
                            params.putInt(StyleSpan.KEY_MARK_SHAPE, span.markShape)
                            params.putInt(StyleSpan.KEY_MARK_FILL, span.markFill)
                            params.putInt(StyleSpan.KEY_POSITION, span.position)
                            list.add(SpanBundle.create(text, span, 2, params))
                        }
                        for (span in text.getSpans(0, text.length, MarkerSpan::class.java)) {
                            // Marker spans store null params, which the decoder's type 3 branch
                            // never reads.
                            list.add(SpanBundle.create(text, span, 3, null))
                        }
                        for (span in text.getSpans(0, text.length, FontFamilySpan::class.java)) {
                            val params = Bundle()
                            params.putString(FontFamilySpan.KEY_NAME, span.name)
                            list.add(SpanBundle.create(text, span, 4, params))
                        }
                        // The list key is written only when at least one span was found. An empty
                        // span set therefore decodes through the plain-text path.
                        if (!list.isEmpty()) {
                            bundle.putParcelableArrayList(CaptionCue.KEY_CUSTOM_SPANS, list)
                        }
                    }
                }
                // Every layout field is written unconditionally. This means the decoder's
                // containsKey checks always pass for bundles made here, including the paired line
                // and text-size keys.
                bundle.putSerializable(CaptionCue.KEY_TEXT_ALIGNMENT, cue.textAlignment)
                bundle.putSerializable(CaptionCue.KEY_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment)
                bundle.putFloat(CaptionCue.KEY_LINE, cue.line)
                bundle.putInt(CaptionCue.KEY_LINE_TYPE, cue.lineType)
                bundle.putInt(CaptionCue.KEY_LINE_ANCHOR, cue.lineAnchor)
                bundle.putFloat(CaptionCue.KEY_POSITION, cue.position)
                bundle.putInt(CaptionCue.KEY_POSITION_ANCHOR, cue.positionAnchor)
                bundle.putInt(CaptionCue.KEY_TEXT_SIZE_TYPE, cue.textSizeType)
                bundle.putFloat(CaptionCue.KEY_TEXT_SIZE, cue.textSize)
                bundle.putFloat(CaptionCue.KEY_SIZE, cue.size)
                bundle.putFloat(CaptionCue.KEY_BITMAP_HEIGHT, cue.bitmapHeight)
                // The flag is written next to the color so that decoding keeps the cue's own
                // windowColorSet instead of forcing true.
                bundle.putBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, cue.windowColorSet)
                bundle.putInt(CaptionCue.KEY_WINDOW_COLOR, cue.windowColor)
                bundle.putInt(CaptionCue.KEY_VERTICAL_TYPE, cue.verticalType)
                bundle.putFloat(CaptionCue.KEY_SHEAR_DEGREES, cue.shearDegrees)
                bundle.putInt(CaptionCue.KEY_Z_INDEX, cue.zIndex)
                // The bitmap is stored as compressed bytes rather than as a parcelable, so the
                // decoder takes its byte-array path. PNG is lossless, so the quality argument 0
                // does not degrade it.
                if (bitmap != null) {
                    val stream = ByteArrayOutputStream()
                    // checkState throws IllegalStateException when compression reports failure, so
                    // a bitmap is never silently dropped from the bundle.
                    com.google.common.base.Preconditions.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream))
                    bundle.putByteArray(CaptionCue.KEY_BITMAP_BYTES, stream.toByteArray())
                }
                return bundle
            }
            24 -> {
                // The duration is returned as a boxed Long.
                var durationUs = (v as CuesWithTiming).durationUs
                // An unset duration is reported as zero
                if (durationUs == C.TIME_UNSET) {
                    durationUs = 0
                }
                return durationUs
            }
            else -> {
                // Used for every kind not listed above, including -1, and returns the cue's zIndex
                // boxed as an Int.
                return (v as CaptionCue).zIndex
            }
        }
    }

    /**
     * Builds a ChannelBinding from every registration under the ChannelHolderKey type together
     * with one shared ChannelHolder. That holder is created on first use and reused by all later
     * calls.
     */
    override fun create(registrar: Registrar): Any? {
        val pluginBinding = registrar.getAll(RegistryKey.of(ChannelHolderKey::class.java))
        var holder = ChannelHolder.instance
        // Double-checked creation: the unlocked read avoids locking once the holder exists. The
        // second read inside the lock stops two racing threads from each creating a holder.
        if (holder == null) {
            synchronized(ChannelHolder::class.java) {
                holder = ChannelHolder.instance
                if (holder == null) {
                    holder = ChannelHolder(0)
                    ChannelHolder.instance = holder
                }
            }
        }

        // holder cannot be null here, because both branches above either found or assigned one.
        return ChannelBinding(pluginBinding, holder!!)
    }

    /**
     * Incoming Pigeon messages carry their arguments as a positional list. The reply is always a
     * list: [null] or [result] on success, or the wrapped error list on failure.
     */
    override fun onMessage(response: Any?, reply: MessageReply) {
        when (kind) {
            13 -> {
                // These casts run outside the try, so a malformed argument list throws out of
                // onMessage instead of being sent back as an error reply.
                val args = response as List<Any?>
                val webViewClientArg = args[0] as WebViewClient
                val returnValueForShouldOverrideUrlLoadingArg = args[1] as Boolean
                var wrapped: List<Any?>
                try {
                    // Only FlutterWebViewClient holds the returnValueForShouldOverrideUrlLoading
                    // setting. Any other client gets an error reply rather than having the value
                    // ignored.
                    if (webViewClientArg !is FlutterWebViewClient) {
                        throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                    }
                    webViewClientArg.returnValueForShouldOverrideUrlLoading = returnValueForShouldOverrideUrlLoadingArg
                    // A successful setter call replies with a single-element list holding null,
                    // since there is no return value.
                    wrapped = listOf(null)
                } catch (exception: Throwable) {
                    // Any Throwable raised inside the try, including the IllegalStateException
                    // above, becomes an error reply instead of escaping.
                    wrapped = io.ktor.util.pipeline.PigeonErrors.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            else -> {
                val args = response as List<Any?>
                // The else branch expects a single String argument at index 0 and replies with
                // ContactFieldReader.isSupported's result for it.
                val hostArg = args[0] as String
                var wrapped: List<Any?>
                try {
                    wrapped = listOf<Any?>(
                        ContactFieldReader.isSupported(
                            hostArg
                        )
                    )
                } catch (exception: Throwable) {
                    wrapped = io.ktor.util.pipeline.PigeonErrors.wrapError(exception)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Returns the insets unchanged, so nothing is consumed and views further down still receive
     * them.
     */
    override fun onApplyInsets(target: View?, insets: WindowInsetsCompat): WindowInsetsCompat {
        return insets
    }

    /**
     * Handles Dart's answer to a WebViewClient callback, and kind chooses the callback: 0
     * onLoadResource, 1 onReceivedLoginRequest, 2 onPageStarted, 3 onReceivedClientCertRequest, 4
     * requestLoading, 5 onPageCommitVisible, 6 onReceivedRequestError, 7 onPageFinished, 8
     * onReceivedHttpAuthRequest, 9 onFormResubmission, 10 onReceivedSslError, 11 onScaleChanged,
     * and any other kind doUpdateVisitedHistory.
     */
    override fun reply(response: Any?) {
        when (kind) {
            0 -> {
                // A list is a normal reply. Anything else, including null, means the channel could
                // not be reached, and the channel-error path reports the callback's channel name.
                if (response is List<*>) {
                    // A list longer than one element is an error triple of code, message and
                    // details. For example, listOf("e", "bad", null) becomes
                    // AndroidWebKitError("e", "bad", null), while listOf(null) or an empty list
                    // counts as success.
                    if (response.size > 1) {
                        val code = response[0] as String
                        val message = response[1] as String
                        // details is read as a nullable String, so an error sent without details
                        // still builds the error object.
                        val details = response[2] as String?
                        com.stripe.bbpos.sdk.PigeonResults.failure(
                            AndroidWebKitError(
                                code,
                                message,
                                details
                            )
                        )
                    } else {
                        // A success carries Unit, since these callbacks return nothing to the
                        // native side.
                        Result.success(Unit)
                    }
                } else {
                    // The channel name is repeated in the message text, so it must be changed in
                    // both places together.
                    com.stripe.bbpos.sdk.PigeonResults.channelError(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onLoadResource",
                        "channelName", "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onLoadResource'.",
                        ""
                    )
                }
            }
            // Same shape as kind 0 and the same rules for error triples and non-list replies; only
            // the reported channel differs.
            1 -> {
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code = response[0] as String
                        val message = response[1] as String
                        val details = response[2] as String?
                        com.stripe.bbpos.sdk.PigeonResults.failure(
                            AndroidWebKitError(
                                code,
                                message,
                                details
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.channelError(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest",
                        "channelName", "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest'.",
                        ""
                    )
                }
            }
            // Kind 2 reports onPageStarted and follows the same reply rules as kind 0.
            2 -> {
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code = response[0] as String
                        val message = response[1] as String
                        val details = response[2] as String?
                        com.stripe.bbpos.sdk.PigeonResults.failure(
                            AndroidWebKitError(
                                code,
                                message,
                                details
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.channelError(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageStarted",
                        "channelName", "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageStarted'.",
                        ""
                    )
                }
            }
            // Kind 3 reports onReceivedClientCertRequest.
            3 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest'.",
                    ""
                )
            }
            // Kind 4 reports requestLoading.
            4 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading'.",
                    ""
                )
            }
            // Kind 5 reports onPageCommitVisible.
            5 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageCommitVisible",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageCommitVisible'.",
                    ""
                )
            }
            // Kind 6 reports onReceivedRequestError.
            6 ->
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code = response[0] as String
                        val message = response[1] as String
                        val details = response[2] as String?
                        com.stripe.bbpos.sdk.PigeonResults.failure(
                            AndroidWebKitError(
                                code,
                                message,
                                details
                            )
                        )
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    com.stripe.bbpos.sdk.PigeonResults.channelError(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        "channelName", "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError'.",
                        ""
                    )
                }

            // Kind 7 reports onPageFinished.
            7 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageFinished",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageFinished'.",
                    ""
                )
            }
            // Kind 8 reports onReceivedHttpAuthRequest.
            8 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest'.",
                    ""
                )
            }
            // Kind 9 reports onFormResubmission.
            9 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission'.",
                    ""
                )
            }
            // Kind 10 reports onReceivedSslError.
            10 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError'.",
                    ""
                )
            }
            // Kind 11 reports onScaleChanged.
            11 -> 	if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.",
                    ""
                )
            }
            else -> 	if (response is List<*>) {
                // Any kind outside 0 to 11, including -1 from the PigeonApi constructor, is
                // treated as the doUpdateVisitedHistory callback.
                if (response.size > 1) {
                    val code = response[0] as String
                    val message = response[1] as String
                    val details = response[2] as String?
                    com.stripe.bbpos.sdk.PigeonResults.failure(
                        AndroidWebKitError(
                            code,
                            message,
                            details
                        )
                    )
                } else {
                    Result.success(Unit)
                }
            } else {
                com.stripe.bbpos.sdk.PigeonResults.channelError(
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory",
                    "channelName", "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.",
                    ""
                )
            }
        }
    }

    /**
     * Returns a new one-element array on every call, holding a fresh DefaultFeature.
     */
    override fun createFeatures(): Array<Feature> {
        val defaultSupport: Feature = DefaultFeature()
        return arrayOf(defaultSupport)
    }

    /**
     * Always returns true, whatever the thread, and does no release work of its own.
     */
    override fun onRelease(thread: EglThread): Boolean {
        return true
    }

    /**
     * The task is never read, so its result or failure has no effect on the value returned. Kind
     * 18 always gives 403 and every other kind gives -1.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            18 -> 403
            else -> -1

        }


    }

    /**
     * Both branches only cast the argument. A value that is not a PlayerWrapper throws
     * ClassCastException, and a matching one causes no other effect.
     */
    override fun invoke(v: Any?) {

        when (kind) {
            28 -> {
                val p = v as PlayerWrapper
            }

            else -> {
                val p = v as PlayerWrapper
            }
        }


    }

    /**
     * Reports whether the view currently has focus. The !! throws NullPointerException when called
     * with null.
     */
    override fun a(v: View?): Boolean {
        return v!!.hasFocus()
    }
}
