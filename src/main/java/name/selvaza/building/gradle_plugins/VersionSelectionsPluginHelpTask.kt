/*
 * Prints the description of each loaded selector that is a DescribedVersionSelector; other
 * selectors are left out, and if none remain a single notice is printed instead.
 */
package name.selvaza.building.gradle_plugins

import javax.inject.Inject
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction
import org.gradle.internal.logging.text.StyledTextOutputFactory
import org.gradle.api.internal.plugins.PluginRegistry

open class VersionSelectionsPluginHelpTask : DefaultTask() {

    /**
     * Gradle supplies the value for this injected getter, so the throwing body only runs if no
     * injection took place.
     */
    @get:Inject
    protected open val pluginRegistry: PluginRegistry
        get() = throw AbstractMethodError()

    @get:Inject
    protected open val styledTextOutputFactory: StyledTextOutputFactory
        get() = throw AbstractMethodError()

    /**
     * Read during construction through the injected registry; it is null when inspect yields no
     * plugin id.
     */
    protected val pluginId = pluginRegistry.inspect(VersionSelectionsPlugin::class.java)?.pluginId?.id


    init {
        group = "help"
        description = "Display help for ${pluginId} plugin"
    }


    @TaskAction
    fun displayHelp() {
        val output = styledTextOutputFactory.create(VersionSelectionsPlugin::class.java)


        output.println()

        // Uses the same shared, sorted list that the plugin consults, so the printed order matches
        // the order of selection.
        val describedVersionSelectors = versionSelectors
            .filterIsInstance<DescribedVersionSelector>()

        when {
            describedVersionSelectors.isEmpty() -> output.text("No version selection rules are configured!\n")

            else -> {
                output.text("This version selection rules are configured:\n")
                describedVersionSelectors.forEach {
                    output.text("  * ${it.description}\n")
                }
            }
        }

        output.println()
    }

}
