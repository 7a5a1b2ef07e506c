/*
 * Map helpers: a synchronized view, removal of many keys in one call, and an observable wrapper
 * built by ObservableCollections.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.util.Collections
import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.collections.ObservableCollections
import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.collections.ObservableMap
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

fun <K, V> Map<K, V>.asSynchronized(): Map<K, V> = Collections.synchronizedMap(this)

/**
 * Removes the keys one at a time. Keys not in the map are ignored, and a repeated key simply does
 * nothing the second time. An empty iterable leaves the map unchanged.
 */
fun <K, V> MutableMap<K, V>.removeAll(keys: Iterable<K>) {
    keys.forEach { remove(it) }
}

/**
 * The observable wrapper comes from ObservableCollections.observableMap, so the rules for when
 * changes are reported are set there.
 */
fun <K, V> Map<K, V>.asObservable(): ObservableMap<K, V> = ObservableCollections.observableMap(this)
