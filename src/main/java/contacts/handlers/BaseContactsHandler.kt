/*
 * Gives method-call handlers a shared threading pattern. handle passes each call and its result
 * sink to a DispatchRunnable on the executor, so the calling thread returns at once. sendError and
 * sendSuccess post their replies through a main-looper Handler. Subclasses supply the work in
 * invokeCall and may override errorCode.
 */
package contacts.handlers

import android.content.Context
import android.content.OperationApplicationException
import android.os.Handler
import android.os.Looper
import android.os.RemoteException

import app.dispatch.DispatchRunnable
import app.dispatch.SuccessRunnable
import app.models.ResultSink

import channel.MethodCall
import channel.MethodResult

import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * Base class for handlers, contains common functionality.
 */
abstract class BaseContactsHandler(
    val context: Context,
    val executor: ExecutorService,
) : MethodCallHandler {

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Overridable code that CallbackTask type 0 uses only when the failure is a SecurityException;
     * every other failure keeps the default literal.
     */
    open val errorCode = "flutter_contacts_error"

    /**
     * Invokes a MethodCall.
     */
    @Throws(OperationApplicationException::class, RemoteException::class, IOException::class, InterruptedException::class)
    abstract fun invokeCall(call: MethodCall, result: ResultSink)

    override fun handle(call: MethodCall, result: ResultSink) {
        executor.execute(DispatchRunnable(this, 9, call, result))
    }

    fun sendError(errorMessage: String, errorCode: String, errorDetails: Map<*, *>?, result: MethodResult) {
        // The task receives the code before the message, which is the order its type 1 branch
        // passes to MethodResult.error.
        mainHandler.post(CallbackTask(1, result, errorCode, errorMessage, errorDetails))
    }

    fun sendSuccess(result: MethodResult, data: Any?) {
        mainHandler.post(SuccessRunnable(17, result, data))
    }
}
