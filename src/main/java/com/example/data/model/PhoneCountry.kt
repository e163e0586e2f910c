package com.example.data.model

/** A country the user can pick a phone number from: ISO-3166 code, display name, dial prefix. */
data class PhoneCountry(
    val iso: String,
    val name: String,
    val dialCode: String,
    /** National (subscriber) digit count. */
    val nationalLengths: IntRange = 6..12,
) {
    /** Regional-indicator flag emoji for the ISO code. */
    val flag: String
        get() = iso.uppercase().map { Character.toChars(0x1F1E6 - 'A'.code + it.code).concatToString() }
            .joinToString("")

    /**
     * The dial code is stored without a plus sign, so "US" with dialCode "1" shows its flag
     * followed by "+1".
     */
    val label: String get() = "$flag +$dialCode"

    /** A realistic local-format example to show inside the number field. */
    val examplePlaceholder: String
        get() = when (iso) {
            "US", "CA" -> "201 555 0123"
            "GB" -> "7400 123456"
            "IN" -> "98765 43210"
            else -> "123456789012".take(nationalLengths.first).let { d ->
                if (d.length > 6) d.dropLast(4) + " " + d.takeLast(4) else d
            }
        }
}
