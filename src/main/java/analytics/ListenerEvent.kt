package analytics

/** The listener callback an analytics event carries, chosen by [kind]. */
data class ListenerEvent(val kind: Int)
