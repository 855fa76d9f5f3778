/*
 * Describes a card reader's state and flattens it into a positional list, with enums encoded as
 * their ordinal numbers.
 */
package app.models

import mek.stripeterminal.api.DeviceTypeApi
import mek.stripeterminal.api.LocationStatusApi
import mek.stripeterminal.api.NetworkStatusApi

data class ReaderApi(
    val availableUpdate: Boolean,
    val batteryLevel: Double,
    val deviceType: DeviceTypeApi?,
    val id: String?,
    val ipAddress: String?,
    val label: String?,
    val location: LocationApi?,
    val locationId: String?,
    val locationStatus: LocationStatusApi?,
    val networkStatus: NetworkStatusApi?,
    val serialNumber: String,
    val simulated: Boolean,
) {
    /**
     * Element order is the contract with whatever decodes this list, so inserting or reordering
     * entries shifts every later index.
     */
    fun toList(): List<Any?> {
        // A null enum or location stays null rather than being given a default value.
        return listOf(
            availableUpdate,
            batteryLevel,
            deviceType?.ordinal,
            id,
            ipAddress,
            label,
            location?.toList(),
            locationId,
            locationStatus?.ordinal,
            networkStatus?.ordinal,
            serialNumber,
            simulated,
        )
    }
}
