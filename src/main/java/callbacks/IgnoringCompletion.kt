package callbacks

/** The completion that ignores the result of a callback sent to Dart. */
class IgnoringCompletion(kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}
