package com.example.ui.planner

/**
 * Maps a list index to its item's key; an out-of-range index throws.
 */
class CompletedTaskKeyOf(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(items[index])
}
