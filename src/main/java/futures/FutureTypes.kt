package futures

// The types ImageUtils' abstract compare-and-set members take; nothing reads members of them.
class DataLoadAction
class PigeonCallback
class ResultFuture
