package com.dalnovo.shared.downloaderinui

/**
 * Moves credentials in and out of a downloader's items, so that the edit inputs can change an item
 * without knowing its type.
 */
interface CredentialAndItemMapper<Cred, Item> {
    fun itemToCredentials(item: Item): Cred
    fun appliedCredentialsToItem(item: Item, credentials: Cred): Item
    fun itemWithEditedName(item: Item, name: String): Item
    fun credentialsWithEditedLink(credentials: Cred, link: String): Cred
}
