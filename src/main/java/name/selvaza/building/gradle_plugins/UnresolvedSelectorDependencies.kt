package name.selvaza.building.gradle_plugins

import java.util.function.Function
import java.util.stream.Stream

/**
 * Gives an unresolved "group:name:version" selector with whether it is one of the embedded plugins'
 * dependencies, matched on "group:name:".
 */
internal class UnresolvedSelectorDependencies(private val embeddedPluginsDependencies: Set<String>) :
    Function<String, Stream<Pair<String, Boolean>>> {

    override fun apply(selector: String): Stream<Pair<String, Boolean>> {
        val prefix = selector.substringBeforeLast(':') + ':'
        return Stream.of(selector to embeddedPluginsDependencies.any { it.startsWith(prefix) })
    }

}
