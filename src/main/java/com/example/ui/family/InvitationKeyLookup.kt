package com.example.ui.family

/** Maps a lazy list index to the key of the item at that index. */
internal class InvitationKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
