// Stands in for the Stripe Terminal Flutter plugin's DeviceTypeApi: the reader SDK's DeviceType constants, in its order.
package mek.stripeterminal.api

enum class DeviceTypeApi {
    CHIPPER_1X, CHIPPER_2X, STRIPE_M2, COTS_DEVICE, VERIFONE_P400, WISECUBE, WISEPAD_3, WISEPAD_3S,
    WISEPOS_E, WISEPOS_E_DEVKIT, ETNA, STRIPE_S700, STRIPE_S700_DEVKIT, UNKNOWN,
}
