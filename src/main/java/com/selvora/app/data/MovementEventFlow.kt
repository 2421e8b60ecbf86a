/*
 * Presents stored movement rows as movement events by converting every entity in each emitted list
 * through the repository.
 */
package com.selvora.app.data

import com.selvora.app.MovementEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapper for movement events. */
class MovementEventFlow(
    private val source: Flow<List<MovementEntity>>,
    private val repository: Repository,
) : Flow<List<MovementEvent>> {
    override suspend fun collect(collector: FlowCollector<List<MovementEvent>>) {
        // An empty source list still produces an empty emitted list.
        source.collect { entities ->
            collector.emit(entities.map { repository.toDomain(it) })
        }
    }
}
