/*
 * Wires up one web view presenter per call. Each call makes a new event publisher, and so a new
 * view model in JavaScript, and then gives that same publisher to the presenter, its URL filter
 * and its lifecycle listener, so all three address one view model. The presenter event flow is
 * shared by every presenter made by this factory.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.events.PresenterEventCollector
import com.draratix.android.sdk.lifecycle.PublishingLifecycleListener
import com.draratix.android.sdk.utility.ViewModelUrlFilter
import com.draratix.android.sdk.webview.DraraTixWebViewPresenter
import com.draratix.android.sdk.webview.PresenterEvent
import com.draratix.android.sdk.webview.WebViewContract
import com.draratix.android.sdk.webview.WebViewPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface PresenterFactory {
    fun createPresenter(view: WebViewContract, placementName: String, parentViewModelIdentifier: String): WebViewPresenter
}

/**
 * Builds each presenter with its own view model in JavaScript, fed by [presenterEvents].
 */
class DefaultPresenterFactory(
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope,
    private val presenterEvents: Flow<PresenterEvent>
) : PresenterFactory {
    override fun createPresenter(view: WebViewContract, placementName: String, parentViewModelIdentifier: String): WebViewPresenter {
        // Constructing the publisher already starts creating the view model in the engine; its
        // identifier is what the presenter is given, and the shared event flow goes both to the
        // presenter and to its collector.
        val eventPublisher = DefaultEventPublisher(jsEngine, placementName, parentViewModelIdentifier, scope)
        return DraraTixWebViewPresenter(
            view,
            placementName,
            eventPublisher.getBaseViewModelIdentifier(),
            presenterEvents,
            jsEngine,
            scope,
            eventPublisher,
            ViewModelUrlFilter(eventPublisher),
            PublishingLifecycleListener(eventPublisher),
            PresenterEventCollector(presenterEvents, scope)
        )
    }
}
