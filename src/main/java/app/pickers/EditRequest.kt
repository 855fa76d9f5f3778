/*
 * Holds only the request code of an edit request.
 */
package app.pickers

class EditRequest(val requestCode: Int)
