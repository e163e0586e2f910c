/*
 * Maps an index to its item's content type, which may be null.
 */
package com.example.ui.planner

class WeekStripTypeOf(private val contentType: (String) -> Any?, private val items: List<String>) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
