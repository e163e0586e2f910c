/*
 * Captures one date and passes it to onSelect each time it is invoked.
 */
package com.example.ui.planner

internal class WeekStripSelectAction(
  private val onSelect: (String) -> Unit,
  private val date: String
) : Function0<Unit> {
  public override operator fun invoke() {
    onSelect(date)
  }
}
