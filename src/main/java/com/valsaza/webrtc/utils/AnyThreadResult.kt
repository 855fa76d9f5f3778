package com.valsaza.webrtc.utils

import channel.MethodResult

/** A method result that may be answered from any thread; CallbackTask type 2 runs on main. */
class AnyThreadResult(private val result: MethodResult) {
    companion object {
        @JvmStatic
        fun error(wrapper: AnyThreadResult, code: String, message: String, details: Any?) =
            wrapper.result.error(code, message, details)
    }
}
