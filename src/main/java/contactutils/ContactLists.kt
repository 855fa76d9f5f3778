package contactutils

object ContactLists {
    /** Keeps the first entry of each key, in list order. */
    fun <T, K> dedupeBy(items: List<T>, key: (T) -> K): List<T> = items.distinctBy(key)
}
