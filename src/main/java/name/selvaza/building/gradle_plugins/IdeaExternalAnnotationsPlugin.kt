/*
 * Gives each IDEA library entry that lacks an ANNOTATIONS child an external-annotations root. It
 * runs one XPath query over each config document passed in by processConfigs on the IdeaModel. The
 * query is compiled once inside setup and reused for every document. This happens only on the root
 * project, and only when the plugin is not disabled.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.isRootProject
import name.selvaza.building.gradle_plugins.utils.appendElement
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.compileXPath
import name.selvaza.building.gradle_plugins.utils.evaluateAsNodeList
import name.selvaza.building.gradle_plugins.utils.forEach
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.isEmpty
import name.selvaza.building.gradle_plugins.utils.processConfigs
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.setup

import org.gradle.api.Project
import org.gradle.plugins.ide.idea.model.IdeaModel

internal class IdeaExternalAnnotationsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.IdeaExternalAnnotationsPluginDisabledID)) return;

        // Subprojects return here, so this class applies the idea plugin to the root project
        // alone.
        if (!project.isRootProject) return

        project.applyPlugin("idea")
        project[IdeaModel::class.java].setup { ideaModel ->

            val librariesWithoutAnnotations = compileXPath("//component[@name = 'libraryTable']/library[not(ANNOTATIONS)]")
            ideaModel.processConfigs { document ->
                val librariesWithoutAnnotationsList = librariesWithoutAnnotations.evaluateAsNodeList(document)
                if (librariesWithoutAnnotationsList.isEmpty()) return@processConfigs
                // Each matched library gets an ANNOTATIONS element holding one root, whose url
                // keeps the escaped dollar signs as the literal $USER_HOME$ text rather than a
                // Kotlin template.
                librariesWithoutAnnotationsList.forEach { library ->
                    library.appendElement("ANNOTATIONS").appendElement("root", mapOf(
                        "url" to "file://\$USER_HOME\$/idea-external-annotations"
                    ))
                }
            }

        }
    }

}
