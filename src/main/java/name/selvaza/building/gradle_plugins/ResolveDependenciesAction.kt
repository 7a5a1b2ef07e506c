package name.selvaza.building.gradle_plugins

import java.util.function.Consumer
import org.gradle.api.artifacts.ConfigurationContainer

/**
 * Ends the stream of configuration containers: DependencyUpdatesResolver has resolved each one as
 * it passed.
 */
internal object ResolveDependenciesAction : Consumer<ConfigurationContainer> {
    override fun accept(configurations: ConfigurationContainer) = Unit
}
