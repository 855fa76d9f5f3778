// Stands in for the Stripe Terminal Flutter plugin's LocationStatusApi: the reader SDK's LocationStatus, in its order.
package mek.stripeterminal.api

enum class LocationStatusApi { UNKNOWN, SET, NOT_SET }
