/*
 * Two theme choices, which SettingsRepository persists by constant name.
 */
package net.aldeto.supernote.data

enum class ThemeMode { LIGHT, DARK }
