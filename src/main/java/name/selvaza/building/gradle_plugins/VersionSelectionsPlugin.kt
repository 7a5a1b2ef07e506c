/*
 * Fills in versions for dependencies declared without one. In every configuration, each such
 * request goes to the selectors loaded through ServiceLoader, in sorted order, and the first
 * non-null answer is used. A help task listing those selectors is also registered.
 */
package name.selvaza.building.gradle_plugins

import java.util.ServiceLoader
import name.selvaza.building.gradle_plugins.dsl.default
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.RESOURCES_CLASS_LOADER
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import org.gradle.api.Project

open class VersionSelectionsPlugin : ProjectPlugin() {

    companion object {
        const val VERSION_SELECTIONS_HELP_TASK_NAME = "versionSelectionsPluginHelp"
    }


    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.VersionSelectionsPluginDisabledID)) {
            return
        }


        project.configurations.configure {
            it.resolutionStrategy {
                it.eachDependency {
                    with(it) {
                        // Only dependencies without an explicit version are handled
                        if (!requested.version.isNullOrEmpty() && requested.version != "unspecified") {
                            // For example, a dependency declared as group:name, or one whose
                            // version is "unspecified", passes this check and goes on to the
                            // selectors.
                            return@eachDependency
                        }

                        val groupName = requested.group.default()
                        val artifactName = requested.name.default()

                        // The first selector that returns non-null wins and ends the search; if
                        // none does, the request keeps its missing version.
                        for (selector in versionSelectors) {
                            val selectedVersion = selector.getVersion(project, groupName, artifactName)

                            if (selectedVersion != null) {
                                useVersion(selectedVersion)
                                return@eachDependency
                            }
                        }
                    }
                }
            }
        }


        project.tasks.create(VERSION_SELECTIONS_HELP_TASK_NAME, VersionSelectionsPluginHelpTask::class.java)
    }

}


/**
 * Loaded once, on first use, through RESOURCES_CLASS_LOADER and sorted as Ordered values; the
 * plugin and the help task share this one list.
 */
internal val versionSelectors by lazy {
    ServiceLoader.load(
        VersionSelector::class.java,
        RESOURCES_CLASS_LOADER
    ).toList().sorted()
}
