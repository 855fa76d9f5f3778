package app.dispatch

/** Stores a segment's token under its id in the session (DataLoadAction opcode 0). */
class SegmentTask(val holder: Lazy<Any>)

class SegmentEntry(private val id: String, private val token: String?) {
    fun id() = id

    fun token() = token
}

class SessionState(val session: Session) {
    var currentName: String? = null
}

/** The tokens by segment id; refresh hands the session to its listener. */
class Session(private val onRefresh: (Session) -> Unit) {
    class Index {
        val entries = HashMap<String, String>()
    }

    class Registry {
        val index = Index()
    }

    val registry = Registry()
    var dirty = false

    fun refresh() = onRefresh(this)
}
