/*
 * Holds fixed build-wide strings for the app's naming, version, data folder name, project and
 * community links, and browser extension identifiers.
 */
package com.dalnovo.shared

/**
 * Every member is a const val, so its value is inlined into calling code at compile time, and
 * modules that use it must be rebuilt after a change.
 */
object BuildConfig {
    const val PACKAGE_NAME = "com.dalnovo"
    const val APP_DISPLAY_NAME = "AB Download Manager"
    /**
     * The leading dot makes this a hidden name on Unix-like systems.
     */
    const val DATA_DIR_NAME = ".abdm"
    const val APP_VERSION = "1.11.4"
    const val APP_NAME = "DalnoVo"

    const val PROJECT_WEBSITE = "https://project.example"
    const val PROJECT_SOURCE_CODE = "https://github.com/example-owner/ab-download-manager"
    const val DONATE_LINK = "https://project.example/donate"

    const val PROJECT_GITHUB_OWNER = "example-owner"
    const val PROJECT_GITHUB_REPO = "ab-download-manager"
    const val PROJECT_TRANSLATIONS = "https://crowdin.com/project/ab-download-manager"

    const val INTEGRATION_CHROME_LINK = "https://chromewebstore.google.com/detail/ab-download-manager-brows/bbobopahenonfdgjgaleledndnnfhooj"
    const val INTEGRATION_FIREFOX_LINK = "https://addons.mozilla.org/en-US/firefox/addon/ab-download-manager/"
    /**
     * The two extension identifiers differ in format: this one is a bare ID, while the Chrome one
     * carries a URL scheme and a trailing slash.
     */
    const val INTEGRATION_FIREFOX_EXTENSION_ID = "firefox-integration@dalnovo.com"
    const val INTEGRATION_CHROME_EXTENSION_ID = "chrome-extension://bbobopahenonfdgjgaleledndnnfhooj/"

    const val TELEGRAM_GROUP = "https://t.me/dalnovo_discussion"
    const val TELEGRAM_CHANNEL = "https://t.me/dalnovo"
}
