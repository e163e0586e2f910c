package com.example.ui.family

/** Default content type of the circle list items: none. */
object FamilyScreenItemContentType : (Any?) -> Nothing? {
    /**
     * Every item yields null, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
