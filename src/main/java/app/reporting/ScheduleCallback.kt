package app.reporting

/** Told when scheduling ends: with null once the event is stored, else with the failure. */
fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
