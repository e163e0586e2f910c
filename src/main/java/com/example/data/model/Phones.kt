package com.example.data.model

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Lookups by dial code take the longest matching prefix, so "971" wins over shorter codes; US and
 * Canada share "1", and on that tie the earlier entry (US) is picked.
 */
object Phones {

    /** Supported countries with their dial codes and national-number lengths. */
    val countries: List<PhoneCountry> = listOf(
        PhoneCountry("IN", "India", "91", 10..10),
        PhoneCountry("US", "United States", "1", 10..10),
        PhoneCountry("CA", "Canada", "1", 10..10),
        PhoneCountry("GB", "United Kingdom", "44", 10..10),
        PhoneCountry("AE", "United Arab Emirates", "971", 8..9),
        PhoneCountry("SA", "Saudi Arabia", "966", 9..9),
        PhoneCountry("QA", "Qatar", "974", 8..8),
        PhoneCountry("KW", "Kuwait", "965", 8..8),
        PhoneCountry("OM", "Oman", "968", 8..8),
        PhoneCountry("BH", "Bahrain", "973", 8..8),
        PhoneCountry("SG", "Singapore", "65", 8..8),
        PhoneCountry("MY", "Malaysia", "60", 9..10),
        PhoneCountry("LK", "Sri Lanka", "94", 9..9),
        PhoneCountry("NP", "Nepal", "977", 10..10),
        PhoneCountry("BD", "Bangladesh", "880", 10..10),
        PhoneCountry("PK", "Pakistan", "92", 10..10),
        PhoneCountry("AU", "Australia", "61", 9..9),
        PhoneCountry("NZ", "New Zealand", "64", 8..10),
        PhoneCountry("DE", "Germany", "49", 10..11),
        PhoneCountry("FR", "France", "33", 9..9),
        PhoneCountry("IT", "Italy", "39", 9..10),
        PhoneCountry("ES", "Spain", "34", 9..9),
        PhoneCountry("NL", "Netherlands", "31", 9..9),
        PhoneCountry("IE", "Ireland", "353", 9..9),
        PhoneCountry("CH", "Switzerland", "41", 9..9),
        PhoneCountry("SE", "Sweden", "46", 7..9),
        PhoneCountry("ZA", "South Africa", "27", 9..9),
        PhoneCountry("KE", "Kenya", "254", 9..9),
        PhoneCountry("NG", "Nigeria", "234", 10..10),
        PhoneCountry("JP", "Japan", "81", 10..10),
        PhoneCountry("PH", "Philippines", "63", 10..10),
        PhoneCountry("ID", "Indonesia", "62", 9..12),
        PhoneCountry("TH", "Thailand", "66", 9..9),
        PhoneCountry("BR", "Brazil", "55", 10..11),
        PhoneCountry("MX", "Mexico", "52", 10..10)
    )

    /** India is first in the list; it's the fallback default. */
    private val india = countries.first()

    /**
     * Case-insensitive because TelephonyManager reports ISO codes in lowercase; null or unknown
     * codes give null.
     */
    fun byIso(iso: String?): PhoneCountry? =
        countries.firstOrNull { it.iso.equals(iso, ignoreCase = true) }

    /** Pick a sensible default: SIM card country, then network country, then locale, then India. */
    fun defaultCountry(context: Context): PhoneCountry {
        // The cast yields null when no telephony service exists, leaving only the locale
        // candidate.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val candidates = listOf(
            tm?.simCountryIso,
            tm?.networkCountryIso,
            Locale.getDefault().country
        )
        // Candidates not in the list are skipped, so an unsupported SIM country falls through to
        // the next source.
        for (iso in candidates) byIso(iso)?.let { return it }
        return india
    }

    /**
     * Returns a canonical E.164 number ("+<digits>") or null if it can't be validated.
     * @param raw the typed number (may contain spaces, dashes, parentheses, or a +/00 prefix)
     * @param country the country chosen for national-format numbers
     */
    fun normalize(raw: String, country: PhoneCountry): String? {
        val trimmed = raw.trim()

        // Strip everything but digits, remember if the user supplied an explicit "+"/"00".
        val digitsOnly = trimmed.filter { it.isDigit() }
        if (digitsOnly.isEmpty()) return null

        val international: String? = when {
            trimmed.startsWith("+") -> digitsOnly
            // "0091 98765 43210" becomes "919876543210", the same as a "+" prefix.
            digitsOnly.startsWith("00") -> digitsOnly.drop(2)
            else -> null
        }

        val e164Digits: String =
            if (international != null) {
                // The longest matching dial code wins.
                val matched = countries
                    .filter { international.startsWith(it.dialCode) }
                    .maxByOrNull { it.dialCode.length }
                // With no matching dial code, only the final E.164 pattern check applies.
                if (matched != null) {
                    val national = international.length - matched.dialCode.length
                    if (national !in matched.nationalLengths) return null
                }
                // Indian mobile numbers begin with a domestic digit 6-9.
                if (matched?.iso == "IN") {
                    // drop(2) removes "91"; first() cannot fail because the length check already
                    // required 10 national digits.
                    val domestic = international.drop(2).first()
                    if (domestic !in '6'..'9') return null
                }
                international
            } else {
                // A number typed with the selected country's code but without the plus sign
                // (for example 919876543210) has that code removed before validation.
                var local = digitsOnly
                // Strips only when the remainder fits and the whole does not, e.g. "919876543210"
                // (12 digits) becomes "9876543210", while a 10-digit number starting with 91 is
                // left intact.
                if (local.startsWith(country.dialCode) &&
                    local.length - country.dialCode.length in country.nationalLengths &&
                    local.length !in country.nationalLengths
                ) {
                    local = local.drop(country.dialCode.length)
                }

                // National format: attach the chosen country's dial code. Local-trunk habits often
                // add a leading 0 (UK 07..., India 0...), which countries do not include in E.164.
                // Italy keeps it: there the 0 is part of the number itself (Rome is 06...).
                val national = if (country.iso == "IT") local else local.trimStart('0')
                if (national.length !in country.nationalLengths) return null
                if (country.iso == "IN" && national.firstOrNull() !in '6'..'9') return null
                country.dialCode + national
            }

        // E.164: no leading zero, 7..15 digits total.
        if (!e164Digits.matches(Regex("^[1-9][0-9]{6,14}$"))) return null
        return "+$e164Digits"
    }

    /** Human-friendly display, e.g. "+91 98765 43210". Falls back to the raw value. */
    fun format(e164: String): String {
        if (!e164.startsWith("+")) return e164
        val digits = e164.drop(1)
        val country = countries
            .filter { digits.startsWith(it.dialCode) }
            .maxByOrNull { it.dialCode.length }
            ?: return e164
        var national = digits.drop(country.dialCode.length)
        national = when {
            // North American national numbers read better as 3+3+4.
            country.dialCode == "1" && national.length == 10 ->
                national.take(3) + " " + national.substring(3, 6) + " " + national.drop(6)
            // Other 10-digit numbers read as 5+5.
            national.length == 10 -> national.take(5) + " " + national.drop(5)
            // Otherwise split off the last four digits.
            national.length > 6 ->
                national.take(national.length - 4) + " " + national.takeLast(4)
            else -> national
        }
        // "+14155550123" gives "+1 415 555 0123"; "+919876543210" gives "+91 98765 43210".
        return "+${country.dialCode} $national"
    }

    /** Splits a stored E.164 value into (country, national digits). */
    fun split(e164: String?, fallback: PhoneCountry): Pair<PhoneCountry, String> {
        // Null, blank or non-"+" input yields the fallback with an empty national part.
        if (e164.isNullOrBlank() || !e164.startsWith("+")) return fallback to ""
        val digits = e164.drop(1)
        // Prefer the fallback country if the number matches it, else the longest-prefix match.
        val matched = if (digits.startsWith(fallback.dialCode)) fallback else
            countries.filter { digits.startsWith(it.dialCode) }.maxByOrNull { it.dialCode.length }
                ?: return fallback to e164
        return matched to digits.drop(matched.dialCode.length)
    }
}
