package com.velraria.base.utils;

import com.ak.base.log.ErrorLogger;

/**
 * Logs what goes wrong on the location thread instead of crashing the app.
 */
final class LocationThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        ErrorLogger.logError(throwable);
    }
}
