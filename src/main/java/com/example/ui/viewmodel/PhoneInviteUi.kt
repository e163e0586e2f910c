package com.example.ui.viewmodel

import com.example.data.model.Invite
import com.example.data.model.PhoneMatch

/** Per-circle UI state for inviting someone by phone number. */
data class PhoneInviteUi(
    val circleId: String,
    val phone: String = "",
    val isSearching: Boolean = false,
    val matches: List<PhoneMatch>? = null,
    val sendingTo: String? = null,
    val error: String? = null,
    val sent: Invite? = null,
)
