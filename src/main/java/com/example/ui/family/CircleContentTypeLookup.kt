/*
 * Resolves a list index to its item's content type via contentType.
 */
package com.example.ui.family

internal class CircleContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws rather than returning null.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
