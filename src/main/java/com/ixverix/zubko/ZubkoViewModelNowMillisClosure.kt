package com.ixverix.zubko

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

// Only ticks while a value is present; otherwise switches to the one-off flow.
class ZubkoViewModelNowMillisClosure : suspend (FlowCollector<Long>, Long?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Long>, value: Long?) {
        collector.emitAll(if (value == null) flow(NowMillisOnce()) else flow(NowMillisTicker()))
    }
}
