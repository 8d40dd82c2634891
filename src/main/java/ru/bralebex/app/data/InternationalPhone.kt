/*
 * Phone helpers pick a two-letter region and turn user-typed numbers into E.164 form ("+" then 8
 * to 15 digits, the first non-zero), which is the pattern every check here tests against. Region
 * detection feeds the default region used by normalization, and normalization tries explicit
 * international prefixes, then the RU/KZ trunk rule, then the platform formatter.
 */
package ru.bralebex.app.data

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import java.util.Locale

private val E164_REGEX = Regex("^\\+[1-9]\\d{7,14}$")

/**
 * Tries the SIM country, then the network country, then the default locale, and falls back to
 * "US"; each source must give exactly two characters after trimming. The return inside each let
 * exits the whole function.
 */
fun detectPhoneRegionIso(context: Context? = null): String {
    context?.let {
        val telephonyManager = it.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        runCatching { telephonyManager?.simCountryIso }
            .getOrNull()
            ?.trim()
            ?.takeIf { iso -> iso.length == 2 }
            ?.let { iso -> return iso.uppercase(Locale.ROOT) }
        runCatching { telephonyManager?.networkCountryIso }
            .getOrNull()
            ?.trim()
            ?.takeIf { iso -> iso.length == 2 }
            ?.let { iso -> return iso.uppercase(Locale.ROOT) }
    }

    return Locale.getDefault().country
        .takeIf { it.length == 2 }
        ?.uppercase(Locale.ROOT)
        ?: "US"
}

/**
 * The default region comes from the locale alone, because no context is passed.
 */
fun normalizePhoneToE164(
    value: String,
    regionIso: String = detectPhoneRegionIso()
): String? {
    val raw = value.trim()
    if (raw.isBlank()) return null

    val withPlusPrefix = when {
        // A leading "00" is treated as the international prefix, so "0044 20 7946" becomes "+44 20
        // 7946".
        raw.startsWith("00") -> "+${raw.drop(2)}"
        else -> raw
    }

    if (withPlusPrefix.startsWith("+")) {
        // Spaces, dashes and brackets after the "+" are dropped before the regex check, and an
        // invalid result gives null without trying other rules.
        val digits = withPlusPrefix.drop(1).filter(Char::isDigit)
        val candidate = "+$digits"
        return candidate.takeIf { E164_REGEX.matches(it) }
    }

    val digits = raw.filter(Char::isDigit)
    val iso = regionIso.uppercase(Locale.ROOT)
    // Local RU/KZ numbers written with the trunk prefix 8 map to country code +7
    val localCandidate = when {
        iso == "RU" || iso == "KZ" -> {
            when {
                // Example with region RU: "8 (912) 345-67-89" gives digits "89123456789", 11 long
                // and starting with 8, so the result is "+79123456789".
                digits.length == 11 && digits.startsWith("8") -> "+7${digits.drop(1)}"
                else -> null
            }
        }
        else -> null
    }
    if (localCandidate != null && localCandidate.matches(E164_REGEX)) {
        return localCandidate
    }

    // Formatter failures or blank output end as null.
    val formatted = runCatching {
        @Suppress("DEPRECATION")
        PhoneNumberUtils.formatNumberToE164(raw, iso)
    }.getOrNull()

    return formatted
        ?.takeIf { it.isNotBlank() && E164_REGEX.matches(it) }
}

fun isE164Phone(value: String): Boolean = E164_REGEX.matches(value.trim())

/**
 * Accepts only digits and the separators + - ( ) . and space, and needs at least one digit.
 */
fun isPhoneLike(value: String): Boolean {
    val trimmed = value.trim()
    return trimmed.any(Char::isDigit) && trimmed.all { it.isDigit() || it in "+-() ." }
}
