/*
 * Reads the device phonebook through the contacts provider and turns each phone row into a contact
 * with a normalized number. Helpers normalize typed numbers and filter contacts by a search
 * string. Rows arrive sorted by localized display name, and the linked map keeps that order in the
 * result.
 */
package ru.bralebex.app.data

import android.content.Context
import android.provider.ContactsContract

fun readDevicePhoneContacts(context: Context): List<DevicePhoneContact> {
    val projection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
    )
    val defaultRegion = detectPhoneRegionIso(context)
    val seen = linkedMapOf<String, DevicePhoneContact>()
    val cursor = context.contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        projection,
        null,
        null,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
    )

    cursor?.use {
        val contactIdIndex = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
        val nameIndex = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)
        val numberIndex = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
        // The normalized column is looked up without throwing. When it is absent, the index is -1
        // and only the raw number is tried.
        val normalizedIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
        while (it.moveToNext()) {
            val rawPhone = it.getString(numberIndex).orEmpty().trim()
            if (rawPhone.isBlank()) continue
            val normalizedRaw = if (normalizedIndex >= 0) it.getString(normalizedIndex).orEmpty() else ""
            // The provider's normalized form is tried first, then the raw number. A row that
            // neither can normalize is dropped.
            val normalized = normalizePhoneToE164(normalizedRaw, defaultRegion)
                ?: normalizePhoneToE164(rawPhone, defaultRegion)
                ?: continue
            // The key joins contact ID and number. A contact listing the same number twice is kept
            // once, while different contacts sharing a number stay separate.
            val id = "${it.getLong(contactIdIndex)}:$normalized"
            if (seen.containsKey(id)) continue
            seen[id] = DevicePhoneContact(
                id = id,
                name = it.getString(nameIndex).orEmpty().ifBlank { rawPhone },
                phone = normalized
            )
        }
    }

    return seen.values.toList()
}

fun normalizePhoneForBralebex(value: String): String =
    normalizePhoneToE164(value).orEmpty()

fun isFullBralebexPhone(value: String): Boolean {
    val normalized = normalizePhoneToE164(value)
    return normalized != null && isE164Phone(normalized)
}

fun DevicePhoneContact.matchesQuery(query: String): Boolean {
    val q = query.trim()
    if (q.isBlank()) return true
    if (name.contains(q, ignoreCase = true)) return true
    val digits = phone.filter(Char::isDigit)
    val queryDigits = q.filter(Char::isDigit)
    // Digit matching needs at least two query digits. "7" matches only by name, while "90 12"
    // checks 9012 against the phone's digits.
    return queryDigits.length >= 2 && digits.contains(queryDigits)
}
