/*
 * Returns null for every date string it is given.
 */
package com.example.ui.planner

val WeekStripNoType: (String) -> Any? = { null }
