/*
 * Holds caption cues as immutable snapshots copied from a mutable builder, plus the Bundle key
 * name for each cue field. A caller sets whichever builder fields it needs and then calls build.
 * The cue reads every builder field once in its constructor, so later changes to the builder do
 * not reach it.
 */
package app.image

import android.graphics.Bitmap
import android.text.Layout

/** An immutable caption cue: text or bitmap plus its placement. Made by [CaptionCueBuilder]. */
class CaptionCue internal constructor(b: CaptionCueBuilder) {
    val text = b.text
    val bitmap = b.bitmap
    val textAlignment = b.textAlignment
    val multiRowAlignment = b.multiRowAlignment
    val line = b.line
    val lineType = b.lineType
    val lineAnchor = b.lineAnchor
    val position = b.position
    val positionAnchor = b.positionAnchor
    val textSize = b.textSize
    val textSizeType = b.textSizeType
    val size = b.size
    val bitmapHeight = b.bitmapHeight
    val windowColor = b.windowColor
    val windowColorSet = b.windowColorSet
    val verticalType = b.verticalType
    val shearDegrees = b.shearDegrees
    val zIndex = b.zIndex

    companion object {
        const val KEY_TEXT = "text"
        const val KEY_CUSTOM_SPANS = "customSpans"
        const val KEY_TEXT_ALIGNMENT = "textAlignment"
        const val KEY_MULTI_ROW_ALIGNMENT = "multiRowAlignment"
        const val KEY_BITMAP_PARCELABLE = "bitmap"
        const val KEY_BITMAP_BYTES = "bitmapBytes"
        const val KEY_LINE = "line"
        const val KEY_LINE_TYPE = "lineType"
        const val KEY_LINE_ANCHOR = "lineAnchor"
        const val KEY_POSITION = "position"
        const val KEY_POSITION_ANCHOR = "positionAnchor"
        const val KEY_TEXT_SIZE = "textSize"
        const val KEY_TEXT_SIZE_TYPE = "textSizeType"
        const val KEY_SIZE = "size"
        const val KEY_BITMAP_HEIGHT = "bitmapHeight"
        const val KEY_WINDOW_COLOR = "windowColor"
        const val KEY_WINDOW_COLOR_SET = "windowColorSet"
        const val KEY_VERTICAL_TYPE = "verticalType"
        const val KEY_SHEAR_DEGREES = "shearDegrees"
        const val KEY_Z_INDEX = "zIndex"
    }
}

/** Builds a [CaptionCue]; unset values keep their sentinels (-Float.MAX_VALUE, Int.MIN_VALUE). */
class CaptionCueBuilder {
    var text: CharSequence? = null
    var bitmap: Bitmap? = null
    var textAlignment: Layout.Alignment? = null
    var multiRowAlignment: Layout.Alignment? = null
    /**
     * The sentinels sit far outside any real setting, so values such as 0 or negative positions
     * stay valid and distinguishable from unset.
     */
    var line = -Float.MAX_VALUE
    var lineType = Int.MIN_VALUE
    var lineAnchor = Int.MIN_VALUE
    var position = -Float.MAX_VALUE
    var positionAnchor = Int.MIN_VALUE
    var textSize = -Float.MAX_VALUE
    var textSizeType = Int.MIN_VALUE
    var size = -Float.MAX_VALUE
    var bitmapHeight = -Float.MAX_VALUE
    /**
     * Defaults to opaque black in ARGB; toInt is needed because the Long literal exceeds
     * Int.MAX_VALUE. windowColorSet stays false until a caller marks the color as chosen.
     */
    var windowColor = 0xFF000000.toInt()
    var windowColorSet = false
    var verticalType = Int.MIN_VALUE
    /**
     * shearDegrees and zIndex default to 0 rather than a sentinel, so unset and zero look the
     * same.
     */
    var shearDegrees = 0f
    var zIndex = 0

    /**
     * Passes the builder itself, and the cue copies its values at that moment.
     */
    fun build() = CaptionCue(this)
}
