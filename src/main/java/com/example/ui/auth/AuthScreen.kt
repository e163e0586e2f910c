/*
 * Renders one scrolling form that switches between signing in, creating an account and requesting
 * a password reset, following the mode held in the view model's auth state. The typed field values
 * and the chosen phone country live in saveable local state. Mode, loading, error and "link sent"
 * flags are only read from the collected state, and changes to them are requested through the view
 * model. Every submit path clears focus and then dispatches on the current mode, sending only the
 * fields that mode uses. A private wrapper gives the text inputs a shared look, and a top-level
 * submit repeats the same dispatch using state holders passed in.
 */
package com.example.ui.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MarkEmailRead
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.PhoneCountry
import com.example.data.model.Phones
import com.example.data.model.formatInviteCode
import com.example.ui.common.GradientButton
import com.example.ui.common.PhoneNumberField
import com.example.ui.common.breathingGlow
import com.example.ui.planner.InlineNote
import com.example.ui.theme.AppTheme
import com.example.ui.viewmodel.AccountViewModel
import com.example.ui.viewmodel.AuthMode
import com.example.ui.viewmodel.AuthUi
import com.example.ui.viewmodel.JoinUi

/**
 * Full-screen authentication flow: sign in, create account and password reset. When [ui]
 * carries an invite code, a note tells the user they are joining with that code.
 */
@Composable
fun AuthScreen(account: AccountViewModel, ui: JoinUi?, onClose: () -> Unit) {
    // Every read of `state` below goes through this delegate, so mode, loading and error always
    // reflect the view model's latest value. Collection pauses while the lifecycle is below
    // STARTED.
    val state by account.auth.collectAsStateWithLifecycle()
    val focus = LocalFocusManager.current

    // These values survive recomposition and configuration changes such as rotation. The same
    // variables back every mode, so a name or phone typed in sign-up mode stays filled after
    // switching to sign-in, though only sign-up sends them.
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // Only the ISO string is saved, a type the default saver already handles. The PhoneCountry
    // object is looked up again from it on each composition.
    var countryIso by rememberSaveable { mutableStateOf(Phones.defaultCountry(context).iso) }
    // If the saved ISO matches no entry, the device default is used instead. This keeps `country`
    // non-null for both the phone field and signUp.
    val country: PhoneCountry = Phones.byIso(countryIso) ?: Phones.defaultCountry(context)
    var passwordVisible by rememberSaveable { mutableStateOf(false) }

    // Reset the auth UI state when the screen is shown.
    LaunchedEffect(Unit) { account.resetAuthUi() }

    // Because the delegated fields are read when this runs, the keyboard Done action and the
    // button both send what is on screen at that moment. For example, in Reset mode only `email`
    // is sent, even if a password was typed earlier.
    fun submit() {
        focus.clearFocus()
        when (state.mode) {
            AuthMode.SignIn -> account.signIn(email, password)
            AuthMode.SignUp -> account.signUp(name, email, phone, country, password)
            AuthMode.Reset -> account.sendReset(email)
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // With TopCenter alignment, a narrower column sits centred horizontally inside the
        // system-bar-safe area.
        Box(modifier = Modifier.safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
            // widthIn followed by fillMaxWidth fills the available width up to 480dp. An
            // 800dp-wide window gets a 480dp centred column, and a 360dp one uses its full width.
            // imePadding comes before verticalScroll, so the scroll viewport shrinks when the
            // keyboard opens and the lower fields can still be scrolled into view.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 12.dp)
                    .testTag("auth_screen"),
            ) {
                // Close affordance.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Closing is handed straight to the caller; the screen does not touch the auth
                    // state itself here.
                    IconButton(onClick = onClose) {
                        Icon(Icons.Outlined.Close, contentDescription = "Close")
                    }
                }

                // breathingGlow comes before size and clip. A clip only affects what later
                // modifiers and the content draw, so the rounded clip does not cut into the glow.
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .breathingGlow(AppTheme.colors.heroEnd, 20.dp)
                        .size(64.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Brush.linearGradient(listOf(AppTheme.colors.heroStart, AppTheme.colors.heroEnd))),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Groups,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.height(20.dp))

                // The lambda uses its own `mode` parameter rather than `state.mode`. This lets the
                // outgoing title keep its old text while the transition animates to the new one.
                AnimatedContent(targetState = state.mode, label = "title") { mode ->
                    Column {
                        Text(
                            text = when (mode) {
                                AuthMode.SignIn -> "Welcome back"
                                AuthMode.SignUp -> "Create your account"
                                AuthMode.Reset -> "Forgot password"
                            },
                            style = MaterialTheme.typography.headlineMedium,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = when (mode) {
                                AuthMode.SignIn -> "So family and friends can see the tasks you share."
                                AuthMode.SignUp -> "Sign up to create shared lists with the people you care about."
                                AuthMode.Reset -> "We'll email you a link to reset your password."
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // The invite note needs both a non-null `ui` and a code with at least one
                // non-whitespace character. A code of only spaces shows nothing.
                if (ui != null && ui.code.isNotBlank()) {
                    Spacer(Modifier.height(16.dp))
                    InlineNote(
                        icon = Icons.Outlined.Groups,
                        text = "Sign in or create an account to join with code ${formatInviteCode(ui.code)}.",
                        color = MaterialTheme.colorScheme.primary,
                    )
                }

                // Shown whenever the state carries a confirmation address, whatever the current
                // mode.
                state.confirmationSentTo?.let { sentTo ->
                    Spacer(Modifier.height(16.dp))
                    InlineNote(
                        icon = Icons.Outlined.MarkEmailRead,
                        text = "Almost there! We sent a confirmation link to $sentTo. Open it, then sign in here.",
                        color = AppTheme.colors.success,
                    )
                }
                // Shown whenever the state carries a reset address. Its wording does not say
                // whether an account exists for that address.
                state.resetSentTo?.let { sentTo ->
                    Spacer(Modifier.height(16.dp))
                    InlineNote(
                        icon = Icons.Outlined.MarkEmailRead,
                        text = "If an account exists for $sentTo, a reset link is on its way.",
                        color = AppTheme.colors.success,
                    )
                }

                // Mode switcher, hidden while resetting.
                if (state.mode != AuthMode.Reset) {
                    Spacer(Modifier.height(24.dp))
                    // Index 0 is "Create account" and index 1 is "Sign in". itemShape(index, 2)
                    // rounds only the outer corners, left for 0 and right for 1. The count 2 must
                    // match the list size if modes are added.
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        listOf(AuthMode.SignUp to "Create account", AuthMode.SignIn to "Sign in")
                            .forEachIndexed { index, (mode, label) ->
                                SegmentedButton(
                                    selected = state.mode == mode,
                                    onClick = { account.setAuthMode(mode) },
                                    shape = SegmentedButtonDefaults.itemShape(index, 2),
                                ) { Text(label) }
                            }
                    }
                }

                Spacer(Modifier.height(20.dp))

                // AnimatedVisibility only hides the name field, so its value is kept and comes
                // back when the user returns to sign-up.
                AnimatedVisibility(visible = state.mode == AuthMode.SignUp) {
                    Column {
                        // An edit that would go past 60 characters is dropped whole rather than
                        // cut short. Pasting text that makes 65 characters leaves the previous
                        // text unchanged.
                        AuthField(
                            value = name,
                            onValueChange = { if (it.length <= 60) name = it },
                            label = "Your name",
                            icon = Icons.Outlined.Person,
                            keyboard = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Words,
                                imeAction = ImeAction.Next,
                            ),
                            modifier = Modifier.testTag("auth_name"),
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                }

                // Leading and trailing whitespace is stripped on every keystroke, so a space typed
                // at either end disappears at once. In Reset mode the email is the last field, so
                // the key becomes Done and onDone submits. In the other modes the key is Next,
                // which moves focus instead.
                AuthField(
                    value = email,
                    onValueChange = { email = it.trim() },
                    label = "Email",
                    icon = Icons.Outlined.Email,
                    keyboard = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = if (state.mode == AuthMode.Reset) ImeAction.Done else ImeAction.Next,
                    ),
                    modifier = Modifier.testTag("auth_email"),
                    actions = KeyboardActions(onDone = { submit() }),
                )

                AnimatedVisibility(visible = state.mode == AuthMode.SignUp) {
                    Column {
                        Spacer(Modifier.height(12.dp))
                        // Picking a country stores only its ISO code, and `country` is looked up
                        // again from it. The Done handler moves focus down to the password field.
                        PhoneNumberField(
                            number = phone,
                            onNumberChange = { phone = it },
                            country = country,
                            onCountryChange = { countryIso = it.iso },
                            modifier = Modifier.testTag("auth_phone"),
                            imeAction = ImeAction.Next,
                            onDone = { focus.moveFocus(FocusDirection.Down) },
                            supportingText = "So family and friends can find and invite you",
                        )
                    }
                }

                // The password field is removed, not just hidden, in Reset mode. This matches
                // submit, which sends only the email there.
                if (state.mode != AuthMode.Reset) {
                    Spacer(Modifier.height(12.dp))
                    AuthField(
                        value = password,
                        onValueChange = { password = it },
                        label = "Password",
                        icon = Icons.Outlined.Lock,
                        keyboard = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        modifier = Modifier.testTag("auth_password"),
                        actions = KeyboardActions(onDone = { submit() }),
                        transformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                        trailingIcon = {
                            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                // The icon and its description show the action a tap performs, the
                                // opposite of the current visibility.
                                Icon(
                                    imageVector = if (passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                                    contentDescription = if (passwordVisible) "Hide password" else "Show password",
                                )
                            }
                        },
                        supportingText = if (state.mode == AuthMode.SignUp) "At least 8 characters" else null,
                    )
                }

                // Any error message from the auth state is shown above the button, in every mode.
                state.error?.let { message ->
                    Spacer(Modifier.height(14.dp))
                    InlineNote(Icons.Outlined.WarningAmber, message, MaterialTheme.colorScheme.error)
                }

                Spacer(Modifier.height(24.dp))
                // The button passes a reference to the local submit, so it reads the same current
                // values as the keyboard action. It is disabled while `isLoading` is true.
                GradientButton(
                    onClick = ::submit,
                    enabled = !state.isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .testTag("auth_submit"),
                ) {
                    // While loading, a small white spinner replaces the label, so the button keeps
                    // its size.
                    if (state.isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(
                            text = when (state.mode) {
                                AuthMode.SignIn -> "Sign in"
                                AuthMode.SignUp -> "Create account"
                                AuthMode.Reset -> "Send reset link"
                            },
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                // The footer changes with mode. Sign-in offers the reset link, reset offers a way
                // back, and sign-up shows a note instead of a button.
                when (state.mode) {
                    AuthMode.SignIn -> {
                        TextButton(
                            onClick = { account.setAuthMode(AuthMode.Reset) },
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                        ) { Text("Forgot password?") }
                    }
                    AuthMode.SignUp -> {
                        Text(
                            text = "Your tasks on this phone will be added to your new account.",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                    AuthMode.Reset -> {
                        TextButton(
                            onClick = { account.setAuthMode(AuthMode.SignIn) },
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                        ) { Text("Back to sign in") }
                    }
                }

                Spacer(Modifier.width(1.dp))
            }
        }
    }
}

/**
 * Applies one shape, colour set and single-line setting to the screen's text inputs. Caller
 * modifiers come first and fillMaxWidth is added after them, so test tags passed in are kept.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    keyboard: KeyboardOptions,
    modifier: Modifier = Modifier,
    actions: KeyboardActions = KeyboardActions.Default,
    transformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    supportingText: String? = null,
) {
    // `supportingText?.let` turns a null string into a null slot, so the field reserves no
    // supporting area at all rather than showing empty text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        trailingIcon = trailingIcon,
        supportingText = supportingText?.let { text -> { Text(text) } },
        visualTransformation = transformation,
        keyboardOptions = keyboard,
        keyboardActions = actions,
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
        ),
    )
}

/** Submits the form showing in [authState]'s mode with the fields' values at call time. */
internal fun submit(
    focus: FocusManager,
    account: AccountViewModel,
    country: PhoneCountry,
    authState: State<AuthUi>,
    email: MutableState<String>,
    password: MutableState<String>,
    name: MutableState<String>,
    phone: MutableState<String>,
) {
    // Focus is cleared before the request, the same as in the screen's own submit.
    focus.clearFocus()
    // Each holder's `.value` is read at call time, so the current mode and fields are used.
    // `country` is a plain value, fixed when the caller makes the call.
    when (authState.value.mode) {
        AuthMode.SignIn -> account.signIn(email.value, password.value)
        AuthMode.SignUp -> account.signUp(name.value, email.value, phone.value, country, password.value)
        AuthMode.Reset -> account.sendReset(email.value)
    }
}
