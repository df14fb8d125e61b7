/*
 * Exposes three cached flags as top-level read-only properties, each reading its enum entry's
 * in-memory value.
 */
@file:JvmName("CachedSettingsKt")

package uk.co.ixrerix.brentwood.player

val playInterrupts: Boolean
get() = CachedSettings.PLAY_INTERRUPTS.value

val removeOnPlay: Boolean
get() = CachedSettings.REMOVE_ON_PLAY.value

val randomPlay: Boolean
get() = CachedSettings.RANDOM_PLAY.value
