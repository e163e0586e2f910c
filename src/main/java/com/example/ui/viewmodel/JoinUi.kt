package com.example.ui.viewmodel

import com.example.data.model.InvitePreview

/** State of the accept-invite flow. */
data class JoinUi(
    val code: String = "",
    val isLoading: Boolean = false,
    /** Preview of the invite, once looked up. */
    val preview: InvitePreview? = null,
    val error: String? = null,
    val joinedCircleName: String? = null,
)
