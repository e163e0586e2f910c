/*
 * Calls dp_delete_account with empty parameters and the token, returning the unparsed response.
 */
package com.example.data.repository

import org.json.JSONObject

suspend fun CloudRepository.deleteAccount(token: String): String {
    val params = JSONObject()
    return api.rpc("dp_delete_account", params, token)
}
