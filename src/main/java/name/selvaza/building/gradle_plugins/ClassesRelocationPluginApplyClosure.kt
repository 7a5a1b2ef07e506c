/*
 * Sets up classes relocation for one project. It creates two configurations whose dependencies
 * reach only the main compile classpath, and hands them to the plugin for exclusions after
 * evaluation. It also adds a step after the main Java compilation that rewrites its output
 * directory. Both later steps read the same two configuration objects created here.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.ClassesRelocationPlugin.Companion.RELOCATE_ALL_CLASSES_CONFIGURATION_NAME
import name.selvaza.building.gradle_plugins.ClassesRelocationPlugin.Companion.RELOCATE_USED_CLASSES_CONFIGURATION_NAME
import name.selvaza.building.gradle_plugins.classes_relocation.ClassesRelocator
import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.dsl.javaPackageName
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.doLastOrdered
import name.selvaza.building.gradle_plugins.utils.get

import org.gradle.api.Project
import org.gradle.api.tasks.SourceSet.MAIN_SOURCE_SET_NAME
import org.gradle.api.tasks.compile.AbstractCompile

/**
 * Once the java plugin is applied: the relocated dependencies are on the main compile classpath, and
 * the main Java compilation copies their classes into its output under the project's package,
 * rewriting the references to them.
 */
internal class ClassesRelocationPluginApplyClosure(
    private val plugin: ClassesRelocationPlugin,
    private val project: Project
) : (Project) -> Unit {

    override fun invoke(it: Project) {
        val mainSourceSet = project.java.sourceSets[MAIN_SOURCE_SET_NAME]

        // create fails on a name that already exists, so running this twice on one project throws.
        val relocateAllConf = project.configurations.create(RELOCATE_ALL_CLASSES_CONFIGURATION_NAME) {
            it.description = "Dependencies whose classes are all relocated into the project's classes"
        }
        val relocateUsedConf = project.configurations.create(RELOCATE_USED_CLASSES_CONFIGURATION_NAME) {
            it.description = "Dependencies whose classes used by the project are relocated into its classes"
        }
        // compileOnly puts the relocated dependencies on the compile classpath without adding them
        // to the runtime classpath.
        project.configurations[mainSourceSet.compileOnlyConfigurationName].extendsFrom(relocateAllConf, relocateUsedConf)

        // Deferred until the build script has been evaluated, so the dependencies it declares in
        // both configurations are already present.
        project.afterEvaluateOrdered {
            plugin.addExclusions(project, mainSourceSet, relocateAllConf, relocateUsedConf)
        }

        // Configures the main source set's compile task by name, now or once it is added; no task
        // is created.
        project.tasks[AbstractCompile::class.java].configure(mainSourceSet.compileJavaTaskName) { task ->
            task.doLastOrdered {
                // For a javaPackageName of demo.app this gives demo.app.internal._relocated, the
                // prefix the test expects on relocated classes.
                val basePackage = "${project.javaPackageName}.internal._relocated"
                // Runs on the compiler's destinationDir after compilation, so the classes compiled
                // from sources are already there.
                ClassesRelocator(task.destinationDir, basePackage, relocateAllConf, relocateUsedConf).doRelocateClasses()
            }
        }
    }

}
