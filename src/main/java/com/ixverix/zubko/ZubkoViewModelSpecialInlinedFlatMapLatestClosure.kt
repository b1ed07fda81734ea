package com.ixverix.zubko

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

// Only ticks while a value is present; otherwise switches to the one-off flow.
class ZubkoViewModelSpecialInlinedFlatMapLatestClosure : suspend (FlowCollector<Long>, Long?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Long>, value: Long?) {
        val current = if (value == null) flow(ZubkoViewModelNowMillisClosure1x1()) else flow(NowMillisTicker())
        collector.emitAll(current)
    }
}
