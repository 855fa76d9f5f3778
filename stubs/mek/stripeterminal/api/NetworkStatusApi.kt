// Stands in for the Stripe Terminal Flutter plugin's NetworkStatusApi: the reader SDK's reader network status, in its order.
package mek.stripeterminal.api

enum class NetworkStatusApi { OFFLINE, ONLINE }
