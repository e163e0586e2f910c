package com.example.ui.viewmodel

import com.example.data.model.Person
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects a people list down to the signed-in person's own phone number,
 * or `""` when there is no such person or number.
 */
internal class MyPhoneFlow(
    private val source: Flow<List<Person>>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // One emission per source list; an empty list, no isMe entry or a null phone each emit "".
        source.collect { people ->
            collector.emit(people.firstOrNull { it.isMe }?.phone.orEmpty())
        }
    }
}
