/*
 * Configures Groovy compilation for a Gradle project unless isDisabledBy reports it disabled by
 * this plugin's ID. When the groovy plugin is present, it applies java, runs makeSrcDirsUnique on
 * each source set's directory sets in a hook registered with afterEvaluateOrdered, and sets debug,
 * deprecation and encoding options on every GroovyCompile task. When a Kotlin plugin is also
 * present, each source set's Groovy compilation gets that set's Kotlin output directory on its
 * classpath.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.compileGroovyTaskName
import name.selvaza.building.gradle_plugins.dsl.compileKotlinTaskName
import name.selvaza.building.gradle_plugins.dsl.groovy
import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.dsl.makeSrcDirsUnique
import name.selvaza.building.gradle_plugins.utils.PluginIds
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.configureTasks
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugins

import org.gradle.api.Project
import org.gradle.api.tasks.compile.AbstractCompile
import org.gradle.api.tasks.compile.GroovyCompile

class GroovySettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        // Returning here registers no hooks, so a disabled project gets none of the settings
        // below.
        if (project.isDisabledBy(SelvazaGradlePlugins.GroovySettingsPluginDisabledID)) return

        project.withPlugins("groovy") {
            project.applyPlugin("java")
            setupSourceSets(project)
            setupGroovyCompile(project)
        }

        project.withPlugins("groovy", PluginIds.KOTLIN_PLUGIN_IDS) {
            project.afterEvaluateOrdered {
                project.java.sourceSets.configure {
                    val compileTasks = project.tasks.get(AbstractCompile::class.java)
                    // A source set that lacks either compile task is skipped, and its Groovy
                    // classpath is left unchanged.
                    val compileGroovyTask = compileTasks.findByName(it.compileGroovyTaskName) ?: return@configure
                    val compileKotlinTask = compileTasks.findByName(it.compileKotlinTaskName) ?: return@configure
                    // This lets Groovy code use classes compiled from Kotlin in the same source
                    // set. For example, main's Groovy compile can see main's Kotlin output.
                    compileGroovyTask.classpath += project.files(compileKotlinTask.destinationDir)
                }
            }
        }
    }

    private fun setupSourceSets(project: Project) {
        // The largest Int is passed as the ordering value.
        project.afterEvaluateOrdered(Int.MAX_VALUE) {
            project.java.sourceSets.configure {
                it.resources.makeSrcDirsUnique()
                it.java.makeSrcDirsUnique()
                it.allJava.makeSrcDirsUnique()
                it.allSource.makeSrcDirsUnique()
                it.groovy.groovy.makeSrcDirsUnique()
            }
        }
    }

    private fun setupGroovyCompile(project: Project) {
        project.configureTasks(GroovyCompile::class.java) {
            it.options.apply {
                isDebug = true
                debugOptions.debugLevel = "source,lines,vars"
                isDeprecation = true
                // A null encoding becomes UTF-8. An encoding that is already set is kept.
                encoding = encoding ?: "UTF-8"
            }
        }
    }

}
