/*
 * Null-conditional helper that turns a value into null when a predicate on that value holds.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

/**
 * The predicate runs only on a non-null receiver. Null stays null, a true result gives null, and a
 * false result returns the receiver unchanged.
 */
fun <T> T?.nullIf(predicate: T.() -> Boolean): T? = if (this != null && !predicate()) this else null
