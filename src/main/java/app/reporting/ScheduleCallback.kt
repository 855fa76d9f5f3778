package app.reporting

/** Told when scheduling ends; DataLoadAction's scheduling constructor takes one and ignores it. */
interface ScheduleCallback
