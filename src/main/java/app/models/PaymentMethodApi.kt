/*
 * Immutable record of a payment method: optional card variants, customer id, required id,
 * metadata.
 */
package app.models

data class PaymentMethodApi(
    val card: CardApi?,
    val cardPresent: CardPresentApi?,
    val customerId: String?,
    val id: String,
    val interacPresent: CardPresentApi?,
    val metadata: HashMap<String, Any?>,
)
