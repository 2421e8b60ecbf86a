/*
 * Converts each emitted list of stored tote rows into domain totes, passing every entity through
 * the repository.
 */
package com.selvora.app.data

import com.selvora.app.Tote
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapper for totes. */
class ToteFlow(
    private val source: Flow<List<ToteEntity>>,
    private val repository: Repository,
) : Flow<List<Tote>> {
    override suspend fun collect(collector: FlowCollector<List<Tote>>) {
        // Output order and length match each source list, and an empty list maps to an empty list.
        source.collect { entities ->
            collector.emit(entities.map { repository.toDomain(it) })
        }
    }
}
