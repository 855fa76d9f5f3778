/*
 * Carries the request code the ringtone picker is started for, as the picker test checks.
 */
package media

class RingtoneRequest(val requestCode: Int)
