/*
 * Accepts a configuration only when it declares at least one dependency.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Predicate
import org.gradle.api.artifacts.Configuration

internal object NonEmptyDependenciesPredicate : Predicate<Configuration> {
    override fun test(config: Configuration) = config.dependencies.isNotEmpty()
}
