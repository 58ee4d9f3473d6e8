/*
 * Each call enters a Rhino context in interpreted mode, runs against the one shared scope, and
 * exits in a finally block. The synchronized helper runs calls from different threads one at a
 * time, while a reentrant call on the same thread passes through. Results become plain Kotlin
 * values, and script errors are logged and become null.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.utility.DraraTixLog
import org.mozilla.javascript.Context
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

/**
 * [JsEngine] on Rhino. One shared scope holds the ad service's scripts and the registered
 * listeners. Evaluations are serialised; a script may call a listener that evaluates again.
 */
class RhinoJsEngine : JsEngine {
    /**
     * Built once, so the standard objects exist before any script runs.
     */
    private val scope: ScriptableObject = withContext { it.initStandardObjects() }

    override suspend fun evaluate(script: String): Any? = evaluateScript(script)

    override fun evaluateScript(script: String): Any? = withContext { context ->
        try {
            toKotlin(context.evaluateString(scope, script, "script", 1, null))
        } catch (e: RhinoException) {
            DraraTixLog.e("JavaScript error: ${e.message}")
            null
        }
    }

    override fun registerListener(listener: Any, name: String) {
        withContext { ScriptableObject.putProperty(scope, name, Context.javaToJS(listener, scope)) }
    }

    @Synchronized
    private fun <T> withContext(block: (Context) -> T): T {
        val context = Context.enter()
        try {
            // Interpreted mode: Android cannot load the classes that Rhino would generate.
            context.optimizationLevel = -1
            return block(context)
        } finally {
            Context.exit()
        }
    }

    /**
     * Examples: a JS string gives a String, a wrapped Java object is unwrapped, undefined gives
     * null, and a plain JS object becomes its string form, such as [object Object].
     */
    private fun toKotlin(value: Any?): Any? = when (value) {
        null, is Undefined -> null
        is Wrapper -> value.unwrap()
        is CharSequence -> value.toString()
        is Boolean, is Number -> value
        else -> Context.toString(value)
    }
}
