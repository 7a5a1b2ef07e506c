/*
 * Derives entry-name sets and manifest main attributes from entryNames and readManifest. Each
 * value is computed once on first access and then reused. The lazy mode NONE does no locking, so
 * first access from several threads may compute a value more than once.
 */
package name.selvaza.building.gradle_plugins.artifact

import java.util.TreeSet
import java.util.stream.Collectors
import kotlin.LazyThreadSafetyMode.NONE
import name.selvaza.building.gradle_plugins.utils.resourcePathToClassName

abstract class BaseHasEntries : HasEntries {
    /**
     * TreeSet keeps names sorted, so iteration order is stable.
     */
    override val classEntryNames: Set<String> by lazy(NONE) {
        entryNames.stream()
            .filter { it.endsWith(".class") }
            .collect(Collectors.toCollection(::TreeSet))
    }
    override val notClassEntryNames: Set<String> by lazy(NONE) {
        entryNames.stream()
            .filter { !it.endsWith(".class") }
            .collect(Collectors.toCollection(::TreeSet))
    }

    override val classNames: Set<String> by lazy(NONE) {
        entryNames.stream()
            .filter { it.endsWith(".class") }
            .map(::resourcePathToClassName)
            .collect(Collectors.toCollection(::TreeSet))
    }

    override val manifestMainAttributes: Map<String, String> by lazy(NONE) {
        val result = mutableMapOf<String, String>()
        // A null manifest yields an empty map, and pairs with a null name or value are dropped.
        readManifest()?.mainAttributes?.forEach { name, value ->
            if (name != null && value != null) {
                result[name.toString()] = value.toString()
            }
        }
        // toMap returns a read-only copy, so the cached map cannot be changed through this
        // property.
        result.toMap()
    }
}
