/*
 * Sends the phone string unchanged to dp_set_phone and returns the raw reply.
 */
package com.example.data.repository

import org.json.JSONObject

internal suspend fun CloudRepository.setPhoneRequest(phone: String, token: String): String {
    val body = JSONObject().put("p_phone", phone)
    return api.rpc("dp_set_phone", body, token)
}
