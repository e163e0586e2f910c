/*
 * Compose building blocks for entering a phone number: a text field with a country-code dropdown,
 * a dialog that wraps it with validation, a contacts icon button, and a helper that reads one
 * picked contact row. The field keeps only its menu's open flag, so number and country are hoisted
 * and the caller must feed back what onNumberChange and onCountryChange report. EditPhoneDialog is
 * such a caller: it holds the ISO code and number in saveable state, re-derives the country and
 * validity on each recomposition, and hands both to onSave. Parsing, normalizing and splitting
 * numbers are left to Phones.
 */
package com.example.ui.common

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ContactPhone
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.PhoneCountry
import com.example.data.model.Phones

/**
 * Phone field with a country-code picker in front of the number.
 * If the user pastes a full number (with +code), the country field auto-updates.
 */
@Composable
fun PhoneNumberField(
    number: String,
    onNumberChange: (String) -> Unit,
    country: PhoneCountry,
    onCountryChange: (PhoneCountry) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Mobile number",
    imeAction: ImeAction = ImeAction.Done,
    onDone: () -> Unit = {},
    supportingText: String? = null,
    isError: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // Only the menu's open flag is local, and plain remember resets it to closed when the activity
    // is recreated.
    var showCountryPicker by remember { mutableStateOf(false) }
    // Each edit keeps digits and the characters + space - ( ), capped at 20 characters, so "+44
    // (20) abc" becomes "+44 (20) ". Normalization is tried only when the result starts with +,
    // ignoring leading spaces.
    OutlinedTextField(
        value = number,
        onValueChange = { v ->
            val raw = v.filter { it.isDigit() || it in "+ -()" }.take(20)
            val withPrefix = raw.trimStart().startsWith("+")
            val e164 = if (withPrefix) Phones.normalize(raw, country) else null
            if (e164 != null) {
                // A full international number is split into country and remaining digits. The
                // country callback fires only when the country differs, and the field then holds
                // the remainder rather than the pasted text.
                val s = Phones.split(e164, country); if (s.first != country) onCountryChange(s.first); onNumberChange(s.second)
            } else {
                // Without a leading +, or when normalize rejects the text, the filtered input
                // passes through as is, so partial numbers survive while typing.
                onNumberChange(raw)
            }
        },
        label = { Text(label) },
        placeholder = { Text(country.examplePlaceholder) },
        leadingIcon = {
            Box {
                // Tapping the code label opens the menu. The semantics description gives screen
                // readers the country name and dial code instead of the visible label.
                TextButton(
                    onClick = { showCountryPicker = true },
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .semantics { contentDescription = "Country code ${country.name}, +${country.dialCode}. Change" }
                ) {
                    Text(country.label, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
                    Icon(Icons.Filled.ArrowDropDown, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The menu height is capped at 360dp, and dismissing it from outside only clears
                // the flag.
                DropdownMenu(expanded = showCountryPicker, onDismissRequest = { showCountryPicker = false }, modifier = Modifier.heightIn(max = 360.dp)) {
                    // Picking an entry closes the menu first, then reports the country, and leaves
                    // the typed number untouched.
                    Phones.countries.forEach { c ->
                        DropdownMenuItem(
                            text = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(c.flag)
                                    Spacer(Modifier.width(10.dp))
                                    Text(c.name, modifier = Modifier.weight(1f))
                                    Spacer(Modifier.width(12.dp))
                                    Text("+${c.dialCode}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            },
                            onClick = { showCountryPicker = false; onCountryChange(c) }
                        )
                    }
                }
            }
        },
        trailingIcon = trailingIcon,
        supportingText = supportingText?.let { { Text(it) } },
        isError = isError,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }, onNext = { onDone() }, onSearch = { onDone() }),
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            focusedContainerColor = MaterialTheme.colorScheme.surface
        )
    )
}

/** Dialog that collects a mobile number with client-side validation. */
@Composable
fun EditPhoneDialog(
    currentE164: String,
    onSave: (e164: String, country: PhoneCountry) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // The stored value is split with the device default country from Phones.defaultCountry as the
    // fallback. Keying remember on currentE164 redoes the split only when that input changes.
    val split = remember(currentE164) { Phones.split(currentE164, Phones.defaultCountry(context)) }
    // The country is saved as its ISO string and looked up again below. Because rememberSaveable
    // has no keys, these initial values are read only once, so a later currentE164 does not reset
    // what the user typed.
    var countryIso by rememberSaveable { mutableStateOf(split.first.iso) }
    var e164 by rememberSaveable { mutableStateOf(split.second) }
    // If the saved ISO code no longer matches a known country, the country from the initial split
    // is used.
    val country = Phones.byIso(countryIso) ?: split.first
    // A blank number is never invalid, so clearing the field stays allowed. Any non-blank text
    // that normalize rejects marks the field as an error and disables saving.
    val invalid = e164.isNotBlank() && Phones.normalize(e164, country) == null
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Filled.Phone, contentDescription = null) },
        title = { Text(if (currentE164.isBlank()) "Add your mobile number" else "Mobile number") },
        text = {
            Column {
                Text(
                    "Family and friends can find you by this number to invite you. Only people in your groups see it.",
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(16.dp))
                // The keyboard action saves only a valid, non-blank number, so removing a number
                // needs the Remove button.
                PhoneNumberField(
                    number = e164,
                    onNumberChange = { e164 = it },
                    country = country,
                    onCountryChange = { countryIso = it.iso },
                    modifier = Modifier.testTag("edit_phone_field"),
                    supportingText = if (invalid) "Check the number, like ${country.examplePlaceholder}" else null,
                    isError = invalid,
                    onDone = { if (!invalid && e164.isNotBlank()) onSave(e164, country) }
                )
            }
        },
        // Blank input with a non-blank existing value = explicit removal; blank + blank = no-op.
        confirmButton = {
            TextButton(
                onClick = { onSave(e164, country) },
                enabled = !invalid && (e164.isNotBlank() || currentE164.isNotBlank()),
                modifier = Modifier.testTag("edit_phone_save")
            ) { Text(if (e164.isBlank() && currentE164.isNotBlank()) "Remove" else "Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * An icon button with a screen-reader label. It holds no state and only forwards the tap.
 */
@Composable
fun ContactsButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(Icons.Filled.ContactPhone, contentDescription = "Pick from contacts") }
}

/**
 * Returns the first row of the picked contact, passing the display name first and the number
 * second to PickedContact. It returns null when the query yields no cursor, the cursor is empty,
 * or any exception is thrown.
 */
fun readPickedContact(context: Context, uri: Uri): PickedContact? {
    return try {
        // The projection fixes the column order: NUMBER is index 0 and DISPLAY_NAME is index 1.
        // Null values become empty strings, and use closes the cursor.
        context.contentResolver.query(
            uri,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME),
            null, null, null
        )?.use { c ->
            if (c.moveToFirst()) PickedContact(c.getString(1).orEmpty(), c.getString(0).orEmpty()) else null
        }
    } catch (_: Exception) { null }
}
