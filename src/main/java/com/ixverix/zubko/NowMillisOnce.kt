/*
 * Wraps one System.currentTimeMillis read as a flow body, so flow(NowMillisOnce()) completes after
 * one value.
 */
package com.ixverix.zubko

import kotlinx.coroutines.flow.FlowCollector

/** Emits a single wall-clock sample. */
internal class NowMillisOnce : suspend (FlowCollector<Long>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Long>) {
        collector.emit(System.currentTimeMillis())
    }
}
