package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass

/**
 * Abstraction of a [Set].
 */
@Generated
@RelocatedClass
@SuppressFBWarnings
interface SetBuilder<T> {
    /**
     * Returns `true` if this collection is empty, `false` otherwise.
     */
    val isEmpty: Boolean

    /**
     * Returns `true` if this collection is not empty, `false` otherwise.
     */
    fun isNotEmpty(): Boolean = !isEmpty

    /**
     * Checks if the specified [element] is contained in this set.
     */
    operator fun contains(element: T): Boolean

    /**
     * Checks if all elements in the specified [elements] collection are contained in this set.
     */
    fun containsAll(elements: Iterable<T>): Boolean {
        for (element in elements) if (!contains(element)) return false
        return true
    }

    /**
     * Adds the specified [element] to this set if it is not already present.
     *
     * Returns `true` if the element has been added, `false` otherwise.
     */
    fun add(element: T): Boolean

    /**
     * Adds all of the specified [elements] to this set if they're not already present.
     *
     * Returns `true` if any of the specified elements were added to the set, `false` if all elements are already present.
     */
    fun addAll(elements: Iterable<T>): Boolean {
        var count = 0
        for (element in elements) {
            if (add(element)) ++count
        }
        return count > 0
    }

    /**
     * Adds all of the specified [elements] to this set if they're not already present.
     *
     * Returns `true` if any of the specified elements were added to the set, `false` if all elements are already present.
     */
    fun addAll(vararg elements: T): Boolean {
        var count = 0
        for (element in elements) {
            if (add(element)) ++count
        }
        return count > 0
    }

    /**
     * Removes the specified [element] from this set.
     *
     * Returns `true` if the element has been successfully removed, `false` if it was not present in the set.
     */
    fun remove(element: T): Boolean

    /**
     * Removes the specified [elements] from this set.
     *
     * Returns `true` if any of the specified elements were removed from the collection,
     * `false` if the set was not modified.
     */
    fun removeAll(elements: Iterable<T>): Boolean {
        var count = 0
        for (element in elements) {
            if (remove(element)) ++count
        }
        return count > 0
    }

    /**
     * Removes all elements from this set.
     */
    fun clear()
}
