// Stand-in for Stripe Terminal's internal connection-token repository: its deferred step
// fetches one token through the provider.
package com.stripe.stripeterminal.internal.common.tokenrepositories

class ConnectionTokenRepository(private val provider: () -> String) {
    var token: String? = null

    companion object {
        @JvmStatic
        fun a(repository: ConnectionTokenRepository) {
            repository.token = repository.provider()
        }
    }
}
