package uk.cynoro.common.ui.components

/**
 * Shared display content for an "About" / Settings footer. The ToS and
 * privacy URL templates contain an `{appSlug}` placeholder, which is filled
 * in with the slug passed to [tosUrl] and [privacyUrl].
 */
internal data class AboutContentData(
    val tagline: String,
    val copyrightHolder: String,
    val copyrightEmail: String,
    val copyrightYearStart: Int,
    val websiteUrl: String,
    val tosUrlTemplate: String,
    val privacyUrlTemplate: String,
) {
    /**
     * Every `{appSlug}` occurrence is replaced; a template without one comes back unchanged, and
     * an empty slug just deletes the placeholder.
     */
    fun tosUrl(slug: String): String = tosUrlTemplate.replace("{appSlug}", slug)
    fun privacyUrl(slug: String): String = privacyUrlTemplate.replace("{appSlug}", slug)
}
