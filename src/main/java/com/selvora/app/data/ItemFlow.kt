/*
 * Turns each list of stored item rows into a list of domain items, with every entity converted by
 * the repository.
 */
package com.selvora.app.data

import com.selvora.app.Item
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapper for items. */
class ItemFlow(
    private val source: Flow<List<ItemEntity>>,
    private val repository: Repository,
) : Flow<List<Item>> {
    override suspend fun collect(collector: FlowCollector<List<Item>>) {
        // Each collect starts a new source collection and emits one list per source list, in the
        // same order and size.
        source.collect { entities ->
            collector.emit(entities.map { repository.toDomain(it) })
        }
    }
}
