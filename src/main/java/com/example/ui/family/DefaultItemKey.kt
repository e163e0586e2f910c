package com.example.ui.family

/** Default per-item lambda of the lazy list: always yields null. */
internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(x: Any?) = null
}
