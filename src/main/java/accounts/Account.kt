package accounts

/** A contacts account: its type first, then its name, as the callers build it. */
data class Account(val type: String, val name: String)
