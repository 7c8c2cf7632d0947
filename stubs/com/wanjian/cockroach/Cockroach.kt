// Stand-in for Cockroach 1.x (com.wanjian.cockroach, not served here): installs an uncaught-exception handler that calls the app's.
package com.wanjian.cockroach

object Cockroach {
    fun interface ExceptionHandler {
        fun handlerException(thread: Thread, e: Throwable)
    }

    @JvmStatic
    fun install(handler: ExceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> handler.handlerException(thread, e) }
    }
}
