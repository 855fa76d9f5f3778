/*
 * In-person card details, including the cardholder name; every field may be null.
 */
package app.models

data class CardPresentApi(
    val brand: String?,
    val cardholderName: String?,
    val country: String?,
    val expMonth: Long?,
    val expYear: Long?,
    val funding: String?,
    val last4: String?,
)
