/*
 * Wraps a set either in the JDK synchronized view or in an ObservableSet built by
 * ObservableCollections.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.util.Collections
import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.collections.ObservableCollections
import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.collections.ObservableSet
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

/**
 * The returned view is backed by this set. Iteration over it must be synchronized on the returned
 * set, and writes through the original set bypass the lock.
 */
fun <T> Set<T>.asSynchronized(): Set<T> = Collections.synchronizedSet(this)

fun <T> Set<T>.asObservable(): ObservableSet<T> = ObservableCollections.observableSet(this)
