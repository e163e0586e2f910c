package com.example.ui.planner

/**
 * Maps a list index to its item's content type; an out-of-range index throws.
 */
class PendingTaskTypeOf(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
