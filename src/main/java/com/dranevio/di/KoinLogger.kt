/*
 * Supplies the logger setupDI gives Koin; EmptyLogger discards Koin's log output.
 */
package com.dranevio.di

import org.koin.core.logger.EmptyLogger
import org.koin.core.logger.Logger

val koinLogger: Logger = EmptyLogger()
