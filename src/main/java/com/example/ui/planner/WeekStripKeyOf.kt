/*
 * Maps a list index to its item's key; an out-of-range index throws.
 */
package com.example.ui.planner

class WeekStripKeyOf(private val key: (String) -> Any, private val items: List<String>) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(items[index])
}
