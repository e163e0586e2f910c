/*
 * Ignores its argument and always returns null, whatever item it gets.
 */
package com.example.ui.planner

val CompletedTaskNoType: (Any?) -> Any? = { null }
