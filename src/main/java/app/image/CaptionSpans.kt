package app.image

import android.os.Bundle
import android.text.Spanned

/** A custom span as a Bundle: its range, flags, type code and params. */
object SpanBundle {
    const val KEY_START = "start"
    const val KEY_END = "end"
    const val KEY_FLAGS = "flags"
    const val KEY_TYPE = "type"
    const val KEY_PARAMS = "params"

    fun create(text: Spanned, span: Any, type: Int, params: Bundle?): Bundle {
        val bundle = Bundle()
        bundle.putInt(KEY_START, text.getSpanStart(span))
        bundle.putInt(KEY_END, text.getSpanEnd(span))
        bundle.putInt(KEY_FLAGS, text.getSpanFlags(span))
        bundle.putInt(KEY_TYPE, type)
        if (params != null) {
            bundle.putBundle(KEY_PARAMS, params)
        }
        return bundle
    }
}

/** Annotation text shown beside the spanned text (type 1). */
class AnnotationSpan(val text: String, val position: Int) {
    companion object {
        const val KEY_TEXT = "text"
        const val KEY_POSITION = "position"
    }
}

/** Emphasis marks over the spanned text (type 2). */
class StyleSpan(val markShape: Int, val markFill: Int, val position: Int) {
    companion object {
        const val KEY_MARK_SHAPE = "markShape"
        const val KEY_MARK_FILL = "markFill"
        const val KEY_POSITION = "position"
    }
}

/** Horizontal text inside vertical text (type 3). */
class MarkerSpan

/** A named font family or voice for the spanned text (type 4). */
class FontFamilySpan(val name: String) {
    companion object {
        const val KEY_NAME = "name"
    }
}
