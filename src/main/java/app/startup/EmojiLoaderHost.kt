package app.startup

import android.content.Context

/** The context the emoji font config is looked up in. */
class EmojiLoaderHost(val context: Context)
