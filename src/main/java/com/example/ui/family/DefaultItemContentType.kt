package com.example.ui.family

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
