/*
 * Holds only the request code of one permission request.
 */
package app.permissions

class PermissionRequest(val requestCode: Int)
