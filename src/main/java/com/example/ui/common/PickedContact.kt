/*
 * Holds a contact's name and number as a plain value pair.
 */
package com.example.ui.common

data class PickedContact(val name: String, val number: String)
