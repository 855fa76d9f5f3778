/*
 * Card details as nullable fields; expiry month and year are Longs.
 */
package app.models

data class CardApi(
    val brand: String?,
    val country: String?,
    val expMonth: Long?,
    val expYear: Long?,
    val funding: String?,
    val last4: String?,
)
