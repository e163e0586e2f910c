/*
 * Shows a modal bottom sheet for inviting someone to a circle by mobile number. The user types a
 * number or picks a contact, and the caller runs the lookup. The caller then feeds back a
 * PhoneInviteUi that drives everything shown: searching, matches, error, the send in progress and
 * the finished invite. The number, country and contact label live in saveable local state. Result
 * cards report a choice through onInvite, passing a match for a known account or null for an
 * invite code. Once state.sent is set, the success panel builds the message text and passes it to
 * SMS, WhatsApp or the system share sheet through ShareHelper.
 */
package com.example.ui.family

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.PersonSearch
import androidx.compose.material.icons.outlined.Sms
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Invite
import com.example.data.model.PhoneMatch
import com.example.data.model.Phones
import com.example.share.ShareHelper
import com.example.ui.common.Avatar
import com.example.ui.common.ContactsButton
import com.example.ui.common.DateFmt
import com.example.ui.common.IconBadge
import com.example.ui.common.PhoneNumberField
import com.example.ui.common.Pill
import com.example.ui.common.PickPhoneContact
import com.example.ui.common.glow
import com.example.ui.common.highlightBorder
import com.example.ui.common.readPickedContact
import com.example.ui.planner.InlineNote
import com.example.ui.theme.AppTheme
import com.example.ui.theme.WhatsAppGreen
import com.example.ui.viewmodel.PhoneInviteUi

/**
 * Invite by mobile number.
 *
 * Find: the owner types (or picks from contacts) a number and sees which accounts, if any, use it.
 *
 * Send / hand off:
 *  * Already on Day Planner → the owner invites that exact account.
 *  * Not on it yet → an invite code is created and handed to SMS / WhatsApp / any app with the text
 *    ready to send.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun PhoneInviteSheet(
    state: PhoneInviteUi,
    circleName: String,
    inviterName: String,
    onFind: (rawNumber: String, iso: String) -> Unit,
    onInvite: (match: PhoneMatch?) -> Unit,
    onEdit: () -> Unit,
    onUseCode: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is used to find the default country, to read the picked contact and, in
    // SentContent, to launch the share intents.
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // rememberSaveable keeps the typed number across configuration changes, so rotating the screen
    // does not wipe the field.
    var number by rememberSaveable { mutableStateOf("") }
    // The starting country comes from the device's default. After that the user's choice is saved
    // with the number.
    var iso by rememberSaveable { mutableStateOf(Phones.defaultCountry(context).iso) }
    // The contact a number was picked from, used as a label once found. Empty for typed numbers.
    var pickedContactName by rememberSaveable { mutableStateOf("") }
    // byIso returns null when the saved ISO is not known, and then the default country is used
    // instead. This means the field always has a country object to show.
    val country = Phones.byIso(iso) ?: Phones.defaultCountry(context)

    // System contact picker; only the picked contact is read.
    val pick = rememberLauncherForActivityResult(PickPhoneContact()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // If the contact cannot be read, the callback returns early and the current number and
        // label stay as they were.
        val picked = readPickedContact(context, uri) ?: return@rememberLauncherForActivityResult
        // The label is set before the number is parsed, so the "From contacts" text shows whether
        // or not normalize succeeds.
        pickedContactName = picked.name
        // Parse the contact's number so the country/local split is right, then find it.
        Phones.normalize(picked.number, country)?.let { e164 ->
            val (splitCountry, national) = Phones.split(e164, country)
            iso = splitCountry.iso
            number = national
            // The new values are passed straight to onFind rather than read back through findNow,
            // and focus is not cleared here. The picker has already taken the user away from the
            // keyboard.
            onFind(national, splitCountry.iso)
        } ?: run { number = picked.number }
    }

    // This is shared by the Find button and the keyboard's search action. It hides the keyboard
    // first and then starts the lookup with the current number and ISO.
    fun findNow() {
        focusManager.clearFocus()
        onFind(number, iso)
    }

    // skipPartiallyExpanded opens the sheet at full height, so the field, results and success
    // panel are not cut off at a half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        // The navigation bar and IME insets are applied before verticalScroll. This shrinks the
        // scrolling area to sit above the keyboard, so long result lists can still be scrolled to
        // their end.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp)
                .testTag("phone_invite_sheet"),
        ) {
            // ── Success: a direct invite went out, OR an invite code was built ─────────────────
            val sent = state.sent
            // The animation is keyed on a Boolean rather than on the invite. This means swapping
            // one sent invite for another does not replay the fade.
            AnimatedContent(
                targetState = sent != null,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "phone_invite",
            ) { isSent ->
                if (isSent && sent != null) {
                    // Clearing the local number and contact label before calling the caller's
                    // onEdit makes "Try another number" go back to an empty field, not the
                    // previous number.
                    SentContent(
                        invite = sent,
                        contactName = pickedContactName,
                        circleName = circleName,
                        inviterName = inviterName,
                        onEdit = {
                            number = ""
                            pickedContactName = ""
                            onEdit()
                        },
                        onDone = onDismiss,
                    )
                } else {
                    Column {
                        Text("Invite by mobile number", style = MaterialTheme.typography.titleLarge)
                        Spacer(Modifier.height(6.dp))
                        // A blank circle name is replaced with "your family" so the sentence still
                        // reads properly.
                        Text(
                            "Add someone to ${circleName.ifBlank { "your family" }}. We'll check whether they're already " +
                                "on Day Planner.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        Spacer(Modifier.height(20.dp))
                        // Any edit clears the contact label, because the number no longer matches
                        // the picked contact. If results or an error are showing, onEdit asks the
                        // caller to clear them, so old matches never sit under a different number.
                        // A country change calls onEdit only when matches exist, not for an error.
                        PhoneNumberField(
                            number = number,
                            onNumberChange = {
                                number = it
                                pickedContactName = ""
                                if (state.matches != null || state.error != null) onEdit()
                            },
                            country = country,
                            onCountryChange = {
                                iso = it.iso
                                if (state.matches != null) onEdit()
                            },
                            modifier = Modifier.testTag("phone_invite_number"),
                            imeAction = ImeAction.Search,
                            onDone = { findNow() },
                            supportingText = pickedContactName.takeIf { it.isNotBlank() }?.let { "From contacts: $it" },
                        ) {
                            // This is the field's trailing slot. It launches the system contact
                            // picker, whose input is Unit.
                            ContactsButton { pick.launch(Unit) }
                        }

                        Spacer(Modifier.height(12.dp))
                        // The Find button shows only while there are no matches. After a search it
                        // stays hidden until an edit makes the caller clear matches.
                        if (state.matches == null) {
                            // Only digits count toward the minimum. For example, "(555) 12" has 5
                            // digits and leaves the button disabled, while "555-123" has 6 and
                            // enables it. The button is also disabled during a search so a second
                            // lookup cannot start. The keyboard's search action calls findNow
                            // without this check.
                            val canFind = !state.isSearching && number.count { it.isDigit() } >= 6
                            Button(
                                onClick = { findNow() },
                                enabled = canFind,
                                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("phone_invite_find"),
                                shape = RoundedCornerShape(16.dp),
                            ) {
                                // While searching, a spinner replaces the icon and label, and the
                                // button keeps its 52dp height so the layout does not jump.
                                if (state.isSearching) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(20.dp),
                                        strokeWidth = 2.dp,
                                        color = MaterialTheme.colorScheme.onPrimary,
                                    )
                                } else {
                                    Icon(Icons.Outlined.PersonSearch, contentDescription = null, modifier = Modifier.size(18.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text("Find", style = MaterialTheme.typography.titleSmall)
                                }
                            }
                        }

                        // The error is drawn on its own, under the Find button and above any
                        // results, so it can appear with or without matches.
                        state.error?.let { error ->
                            Spacer(Modifier.height(12.dp))
                            InlineNote(Icons.Outlined.WarningAmber, error, MaterialTheme.colorScheme.error)
                        }

                        // Search results — only once we've actually looked.
                        state.matches?.let { matches ->
                            Spacer(Modifier.height(4.dp))
                            // A null list means no search has run yet. An empty list means the
                            // search ran and found no account, which leads to the invite-code card
                            // for state.phone.
                            if (matches.isEmpty()) {
                                NotRegistered(
                                    e164 = state.phone,
                                    name = pickedContactName,
                                    sending = state.sendingTo == "",
                                    onInvite = { onInvite(null) },
                                )
                            } else {
                                // One match gets a singular heading. Several give a count, for
                                // example 3 becomes "3 accounts use this number".
                                Text(
                                    if (matches.size == 1) "On Day Planner" else "${matches.size} accounts use this number",
                                    style = MaterialTheme.typography.labelLarge,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(vertical = 8.dp),
                                )
                                // Only the row whose userId equals sendingTo shows a spinner.
                                // Every row is disabled while sendingTo is non-null, so only one
                                // invite can be in flight.
                                matches.forEach { match ->
                                    MatchRow(
                                        match = match,
                                        sending = state.sendingTo == match.userId,
                                        enabled = state.sendingTo == null,
                                        onInvite = { onInvite(match) },
                                    )
                                    Spacer(Modifier.height(8.dp))
                                }
                                Text(
                                    "Check the name before you invite. Only invite people you know.",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // This passes null, the same value the not-registered card sends,
                                // so the user can switch to an invite code when none of the listed
                                // accounts is the right person.
                                TextButton(
                                    onClick = { onInvite(null) },
                                    enabled = state.sendingTo == null,
                                    modifier = Modifier.padding(top = 4.dp),
                                ) { Text("None of these is them") }
                            }
                        }

                        Spacer(Modifier.height(8.dp))
                        // The code route is handed straight to the caller. This sheet clears none
                        // of its own state first.
                        TextButton(onClick = onUseCode, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                            Text("Or use an invite code")
                        }
                    }
                }
            }
        }
    }
}

/** A registered account found by phone — confirm-the-name card with an invite/invite-again action. */
@Composable
private fun MatchRow(
    match: PhoneMatch,
    sending: Boolean,
    enabled: Boolean,
    onInvite: () -> Unit,
) {
    // The card is one row: avatar, then name and email hint, then a status pill or an invite
    // button. Its callback takes no arguments because the parent already holds the match.
    val shape = RoundedCornerShape(18.dp)
    Surface(
        shape = shape,
        border = BorderStroke(1.dp, highlightBorder()),
        color = MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(name = match.displayName, seed = match.userId, size = 44.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width is left, so long names and hints get
            // an ellipsis instead of pushing the button off the card.
            Column(Modifier.weight(1f)) {
                Text(
                    match.displayName,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank emailHint skips the second line entirely, so the card then shows only
                // the name.
                if (match.emailHint.isNotBlank()) {
                    Text(
                        match.emailHint,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // For an account already in the group, a pill replaces the button, so no invite can be
            // sent from that row.
            if (match.alreadyMember) {
                Pill("In your group", AppTheme.colors.success, icon = Icons.Outlined.CheckCircle)
            } else {
                Button(
                    onClick = onInvite,
                    enabled = enabled,
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.testTag("phone_invite_send"),
                ) {
                    if (sending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        // invitePending only changes the label. Both labels call the same
                        // onInvite.
                        Text(if (match.invitePending) "Invite again" else "Invite")
                    }
                }
            }
        }
    }
}

/** Not on Day Planner yet — the only option is the code-and-hand-off handoff. */
@Composable
private fun NotRegistered(
    e164: String,
    name: String,
    sending: Boolean,
    onInvite: () -> Unit,
) {
    // This card is shown when the lookup returned no accounts. Its one action asks the caller for
    // an invite code.
    val shape = RoundedCornerShape(20.dp)
    Surface(shape = shape, color = MaterialTheme.colorScheme.surfaceContainer, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconBadge(Icons.Outlined.Sms, MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // The title uses the contact name when there is one and the formatted number
                    // otherwise. When a name is shown, the number goes on the line below, so the
                    // number is always visible exactly once.
                    Text(
                        (name.ifBlank { Phones.format(e164) }) + " isn't on Day Planner yet",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    if (name.isNotBlank()) {
                        Text(
                            Phones.format(e164),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "Send them an invite code. Once they install the app and enter it, you'll see each " +
                    "other's schedules.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(14.dp))
            // The button is disabled and shows a spinner while sending, so only one code request
            // can be made from this card.
            Button(
                onClick = onInvite,
                enabled = !sending,
                modifier = Modifier.fillMaxWidth().height(50.dp).testTag("phone_invite_code"),
                shape = RoundedCornerShape(16.dp),
            ) {
                if (sending) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text("Create invite code", style = MaterialTheme.typography.titleSmall)
                }
            }
        }
    }
}

// ── Success panel ───────────────────────────────────────────────────────────

@Composable
private fun SentContent(
    invite: Invite,
    contactName: String,
    circleName: String,
    inviterName: String,
    onEdit: () -> Unit,
    onDone: () -> Unit,
) {
    // This is the success panel for both outcomes. invite.isDirect chooses between a message about
    // the in-app invite and the invite-code hand-off.
    val context = LocalContext.current
    // remember has no key here, so the WhatsApp check runs once while the panel is shown.
    // Installing the app at that moment does not add the buttons.
    val whatsApp = remember { ShareHelper.isWhatsAppInstalled(context) }
    // The recipient label tries invitedName first, then the picked contact's name, then the
    // formatted phone number, keeping the first one that is not blank.
    val to = invite.invitedName.ifBlank { contactName }.ifBlank { Phones.format(invite.invitedPhone) }
    // substringBefore returns the whole string when there is no space. When the label is a
    // formatted number containing spaces, firstName is only its first group.
    val firstName = to.substringBefore(' ')

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The glow is drawn behind an opaque surface-coloured circle, and the translucent success
        // tint sits on top of that. This keeps the glow from showing through the badge.
        Box(
            modifier = Modifier
                .glow(AppTheme.colors.success, 32.dp, 24.dp, 0.7f, 0.dp)
                .size(64.dp)
                .background(MaterialTheme.colorScheme.surface, CircleShape)
                .background(AppTheme.colors.success.copy(alpha = 0.16f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = AppTheme.colors.success, modifier = Modifier.size(34.dp))
        }
        Spacer(Modifier.height(16.dp))

        // In the direct branch, the invite already reaches the person's account in the app, so
        // only an optional nudge is offered. The other branch has to deliver the code itself.
        if (invite.isDirect) {
            // Invited by phone → it'll show up in-app; only a nudge is needed.
            Text("Invite sent to $to", style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Spacer(Modifier.height(6.dp))
            Text(
                "$firstName will see it in Day Planner and can accept with one tap. You'll get a " +
                    "notification when they join.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // The nudge uses "our family" when the circle name is blank, and names the recipient
            // by first word only.
            val nudge = buildString {
                append("Hi ").append(firstName).append("! I invited you to ")
                append(circleName.ifBlank { "our family" })
                append(" on Day Planner. Open the app → Family to accept.")
            }
            // Without WhatsApp this branch offers no share action at all, and only the bottom row
            // follows.
            if (whatsApp) {
                OutlinedButton(
                    onClick = { ShareHelper.whatsAppTo(context, invite.invitedPhone, nudge) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text("Nudge on WhatsApp", style = MaterialTheme.typography.titleSmall)
                }
                Spacer(Modifier.height(10.dp))
            }
        } else {
            // A code was built → hand it to the owner's own messaging app.
            val body = remember(invite.id) {
                ShareHelper.phoneInviteText(invite, inviterName, circleName)
            }
            Text("Invite code for $to", style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Spacer(Modifier.height(6.dp))
            // The expiry text has its first letter lowercased so it fits mid-sentence. For
            // example, a result starting "Expires" becomes "expires".
            val expires = DateFmt.expiresIn(invite.expiresAtMillis).replaceFirstChar { it.lowercase() }
            Text(
                "Send it to them now. It works once and $expires.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            // The code itself, large, so it can be read out or retyped.
            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
                    .padding(vertical = 18.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The code is shown in a monospace font with wide letter spacing, so it is easy to
                // read aloud or retype by hand.
                Text(
                    invite.displayCode,
                    style = MaterialTheme.typography.headlineMedium.copy(letterSpacing = 4.sp, fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.testTag("phone_invite_code_value"),
                )
            }

            Spacer(Modifier.height(20.dp))
            // This opens SMS addressed to the invited number with the prepared message text.
            Button(
                onClick = { ShareHelper.sendSms(context, invite.invitedPhone, body) },
                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("phone_invite_sms"),
                shape = RoundedCornerShape(16.dp),
            ) {
                Icon(Icons.Outlined.Sms, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Invite to SMS", style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(10.dp))
            // Both buttons use weight(1f). When WhatsApp is missing, the share button alone fills
            // the row.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                if (whatsApp) {
                    FilledTonalButton(
                        onClick = { ShareHelper.whatsAppTo(context, invite.invitedPhone, body) },
                        modifier = Modifier.weight(1f).height(52.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = WhatsAppGreen,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text("WhatsApp", style = MaterialTheme.typography.titleSmall)
                    }
                }
                // This opens the system share sheet with the same message text, titled "Send
                // invite".
                OutlinedButton(
                    onClick = { ShareHelper.shareText(context, body, "Send invite") },
                    modifier = Modifier.weight(1f).height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text("Copy / other app", style = MaterialTheme.typography.titleSmall)
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // This row appears in both branches. "Try another number" runs the reset passed down from
        // the sheet, and "Done" closes it.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            TextButton(onClick = onEdit, modifier = Modifier.weight(1f)) { Text("Try another number") }
            TextButton(onClick = onDone, modifier = Modifier.weight(1f)) { Text("Done") }
        }
    }
}

/** The sheet's find: hides the keyboard and looks up the number in the chosen country. */
internal fun findPhoneInvite(
    focus: FocusManager,
    onFind: (String, String) -> Unit,
    number: MutableState<String>,
    countryIso: MutableState<String>,
) {
    // This works like findNow in the sheet, but reads the number and country from MutableState
    // holders. Focus is cleared first so the keyboard hides before the lookup starts.
    focus.clearFocus()
    onFind(number.value, countryIso.value)
}
