/*
 * Wraps a navigable map in the JDK synchronized view backed by it. Each single call locks on the
 * wrapper. Iterating its key, entry or submap views still needs manual synchronization on the
 * returned map.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.util.Collections
import java.util.NavigableMap
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

fun <K : Comparable<K>, V> NavigableMap<K, V>.asSynchronized(): NavigableMap<K, V> =
    Collections.synchronizedNavigableMap(this)
