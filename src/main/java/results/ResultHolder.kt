package results

import channel.MethodResult

/** Holds the result a pending call is answered through. */
class ResultHolder(val result: MethodResult)
