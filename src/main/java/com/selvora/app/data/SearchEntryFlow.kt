/*
 * Maps each list of stored search rows to search entries, converting every row with the repository
 * as it is emitted.
 */
package com.selvora.app.data

import com.selvora.app.SearchEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapper for search entries. */
class SearchEntryFlow(
    private val source: Flow<List<SearchEntity>>,
    private val repository: Repository,
) : Flow<List<SearchEntry>> {
    override suspend fun collect(collector: FlowCollector<List<SearchEntry>>) {
        source.collect { entities ->
            collector.emit(entities.map { repository.toDomain(it) })
        }
    }
}
