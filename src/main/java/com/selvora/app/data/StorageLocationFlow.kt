/*
 * Exposes stored location rows as storage locations by converting each entity in every emitted
 * list through the repository.
 */
package com.selvora.app.data

import com.selvora.app.StorageLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow mapper for locations. */
class StorageLocationFlow(
    private val source: Flow<List<LocationEntity>>,
    private val repository: Repository,
) : Flow<List<StorageLocation>> {
    override suspend fun collect(collector: FlowCollector<List<StorageLocation>>) {
        // Each collection subscribes to the source again, and each source list yields exactly one
        // mapped list.
        source.collect { entities ->
            collector.emit(entities.map { repository.toDomain(it) })
        }
    }
}
