/*
 * Holds only the request code of a pick request.
 */
package app.pickers

class PickRequest(val requestCode: Int)
