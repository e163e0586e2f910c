package com.example.data.model

/**
 * Trimmed name up to the first space, or the whole trimmed name when it has no space. For example,
 * " Ann Lee " gives "Ann".
 */
internal fun firstWord(name: String): String =
    name.trim().substringBefore(' ').ifBlank { name.trim() }

/**
 * Assigns shortName so that everyone shows the friendliest label that doesn't
 * collide (case-insensitively) with a teammate's label: first name, first name
 * + last initial, full name, then finally the full name plus the email handle.
 */
fun List<Person>.withShortNames(): List<Person> {
    /** Best full-ish label: the real display name when present, else the email handle. */
    fun full(person: Person): String {
        val name = person.displayName.trim()
        return name.ifBlank { person.email.substringBefore('@') }
    }

    /** First name + last initial when the full label has more than one word. */
    fun initialed(person: Person): String {
        // Splitting on whitespace runs keeps doubled spaces from producing empty parts, so "Ann
        // Marie Lee" becomes "Ann L.".
        val parts = full(person).split(Regex("\\s+"))
        if (parts.size > 1) {
            val first = parts.first()
            val last = parts.last().first().uppercaseChar()
            return "$first $last."
        }
        return full(person)
    }

    // Tried in this order, and a label is kept only when no other user gets the same label from
    // the same candidate.
    val candidates: List<(Person) -> String> = listOf(
        { p -> firstWord(full(p)) },
        ::initialed,
        ::full,
        { p -> "${full(p)} (${p.email.substringBefore('@')})" },
    )
    // Every check rescans the whole list, so work grows with the square of the group size. When
    // every candidate collides, the plain full label is used.
    return map { person ->
        val label = candidates.firstNotNullOfOrNull { candidate ->
            candidate(person).takeIf { value ->
                none { other ->
                    other.userId != person.userId && candidate(other).equals(value, ignoreCase = true)
                }
            }
        } ?: full(person)
        person.copy(shortName = label)
    }
}

/** Normalizes free-typed invite codes ("abcd1234", "ABCD-1234") to the stored form ("ABCD1234"). */
fun normalizeInviteCode(raw: String): String =
    raw.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }

/** Displays the clean 8-char stored form as "ABCD-1234" for readability. */
fun formatInviteCode(code: String): String {
    val normalized = normalizeInviteCode(code)
    // Normalizing first stops already-dashed input from getting a second dash. Codes of any other
    // length are shown without a dash.
    return if (normalized.length == 8) "${normalized.take(4)}-${normalized.drop(4)}" else normalized
}
