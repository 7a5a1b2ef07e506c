/*
 * Holds one mutable boolean setting, true by default, which subclasses can override.
 */
package name.selvaza.building.gradle_plugins

open class AgentExtension {

    open var autoAppendAgentsFromClasspath: Boolean = true

}
