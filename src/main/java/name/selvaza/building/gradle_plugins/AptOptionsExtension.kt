/*
 * Holds annotation-processor arguments; the setter copies each assigned map into a LinkedHashMap,
 * so insertion order is kept.
 */
package name.selvaza.building.gradle_plugins

open class AptOptionsExtension {
    var processorArgs: Map<String, Any?> = LinkedHashMap()
        set(value) {
            field = LinkedHashMap(value)
        }
}
