/*
 * Sends client errors from a coroutine in the given scope, so sendClientError returns at once. The
 * work runs in SendClientErrorCoroutine, which is handed the error type's enum name and this
 * controller.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.params.BaseParameters
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClientErrorController(
    val baseParameters: BaseParameters,
    val networkController: NetworkController,
    val threadAssert: ThreadAssert,
    private val scope: CoroutineScope
) : ClientErrorControllerIf {
    /**
     * Errors below this severity are only logged.
     */
    var minSeverity = 3

    /**
     * Built once from the base url when the controller is created.
     */
    val errorUrl = "${DraraTixProperties.baseUrl}/client_errors"

    override fun sendClientError(type: DraraTixErrorType, message: String, severity: Int) {
        // With the scope from initialize, a failure here is logged by its handler and does not
        // cancel other work.
        scope.launch {
            SendClientErrorCoroutine(type.name, message, severity, this@ClientErrorController).run()
        }
    }
}
