package com.example.ui.family

/** Maps a lazy list index to the content type of the item at that index. */
internal class InvitationContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
