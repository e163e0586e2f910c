/*
 * Orders people by the supplied comparator and falls back to display-name order only when it
 * reports a tie.
 */
package com.example.data.repository

import com.example.data.model.Person

class DisplayNameTieBreakComparator(
    private val first: Comparator<Person>
) : Comparator<Person> {
    override fun compare(a: Person, b: Person): Int {
        val firstOrder = first.compare(a, b)
        if (firstOrder != 0) return firstOrder
        // Lowercasing makes "Bob" and "bob" compare as equal (0).
        return compareValues(a.displayName.lowercase(), b.displayName.lowercase())
    }
}
