/*
 * Puts people with isMe first, because swapped arguments make true sort before false.
 */
package com.example.data.repository

import com.example.data.model.Person

class MeFirstComparator : Comparator<Person> {
    override fun compare(a: Person, b: Person): Int {
        return compareValues(b.isMe, a.isMe)
    }
}
