/*
 * Builds the SDK's object graph in one call and returns it. One JavaScript engine, thread assert,
 * network controller and coroutine scope are shared by every controller built here, so events,
 * errors and presentations all reach the same script state. The returned component is also stored
 * in SdkHolder. Calling again builds a fresh graph and replaces the stored one.
 */
package com.draratix.android.sdk

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.DefaultEventController
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.DefaultApplicationModule
import com.draratix.android.sdk.core.SdkComponent
import com.draratix.android.sdk.core.SdkConfig
import com.draratix.android.sdk.core.holder.SdkHolder
import com.draratix.android.sdk.core.js.RhinoJsEngine
import com.draratix.android.sdk.events.PresenterEventFlow
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.params.BaseParameters
import com.draratix.android.sdk.platform.PlatformData
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.presentation.DefaultAdStateTracker
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.DefaultPresenterFactory
import com.draratix.android.sdk.presentation.PresentationDelegator
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object DraraTix {
    /**
     * Starts the SDK for the user [userId] of the integration [distributorId]. The ad service's
     * script is then evaluated into the returned component's engine.
     */
    @JvmStatic
    fun initialize(context: Context, distributorId: String, userId: String): SdkComponent {
        // SupervisorJob keeps one failed child from cancelling the rest, the handler only logs,
        // and Dispatchers.Main puts all launched work on the main thread.
        val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, e -> DraraTixLog.e("Uncaught: $e") }
        )
        val jsEngine = RhinoJsEngine()
        val threadAssert = ThreadAssert()
        val networkController = NetworkController()
        val baseParameters = BaseParameters(distributorId, userId)
        val clientErrorController = ClientErrorController(baseParameters, networkController, threadAssert, scope)
        val eventController = DefaultEventController(
            jsEngine, distributorId, userId, baseParameters, clientErrorController, networkController, threadAssert
        )
        val presenterEvents = PresenterEventFlow()
        // Registered before initialize returns, so the ad service's script, evaluated afterwards,
        // already finds this global.
        jsEngine.registerListener(presenterEvents, PresenterEventFlow.JS_NAME)
        // The presenter factory reads the flow that JavaScript feeds through the listener
        // registered above, so both share one PresenterEventFlow.
        val applicationModule = DefaultApplicationModule(
            DefaultPresenterFactory(jsEngine, scope, presenterEvents.events), scope, SdkConfig(distributorId)
        )
        val presentationDelegator = PresentationDelegator()
        // Given the application context, so the controller keeps no reference to the calling
        // activity.
        val presentationController = DefaultPresentationController(
            applicationModule, userId, clientErrorController, context.applicationContext, jsEngine,
            presentationDelegator, PlatformData(), PowerSaveModeListener(), threadAssert, scope, DefaultAdStateTracker()
        )
        // SdkHolder is set last, so it is only assigned a component whose parts are all built.
        return SdkComponent(
            applicationModule, jsEngine, eventController, clientErrorController, presentationController, presentationDelegator
        ).also { SdkHolder.sdkComponent = it }
    }
}
