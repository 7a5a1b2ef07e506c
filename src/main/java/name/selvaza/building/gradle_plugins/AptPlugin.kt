/*
 * Once the java plugin is applied, and unless the plugin is disabled, this sets up annotation
 * processing for javac. It creates a shared aptAll configuration and, for each source set, an apt
 * configuration that extends it. That configuration becomes the compile task's processor path and
 * also feeds the compile classpath. Generated sources go to build/generated/apt/<source set name>,
 * and that directory is registered as a source directory. After evaluation, every aptOptions entry
 * becomes a -A argument on every JavaCompile task.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.aptConfigurationName
import name.selvaza.building.gradle_plugins.dsl.createDirectories
import name.selvaza.building.gradle_plugins.dsl.default
import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.doFirstOrdered
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

open class AptPlugin : ProjectPlugin() {

    companion object {
        const val APT_ALL_CONFIGURATION_NAME = "aptAll"
        const val APT_OPTIONS_EXTENSION_NAME = "aptOptions"
    }

    override fun apply(project: Project) {
        // Returns before any configuration, task setting or extension is registered.
        if (project.isDisabledBy(SelvazaGradlePlugins.AptPluginDisabledID)) return

        project.withPlugin("java") {
            val aptAllConf = project.configurations.create(APT_ALL_CONFIGURATION_NAME) {
                it.description = "All apt configurations extends this configuration"
            }

            project.java.sourceSets.configure { sourceSet ->
                val compileClasspathConf = project.configurations.findByName(sourceSet.compileClasspathConfigurationName) ?: return@configure
                project.configurations.create(sourceSet.aptConfigurationName) {
                    it.description = "Configuration for annotation-processing dependencies for ${sourceSet.name} source set"
                    it.extendsFrom(aptAllConf)
                    // Puts apt dependencies on the compile classpath too, so the processors' annotations
                    // can be used in the sources.
                    compileClasspathConf.extendsFrom(it)
                }

                project.tasks.get(JavaCompile::class.java).configure(sourceSet.compileJavaTaskName) { task ->
                    // javac looks for annotation processors on the processor path
                    task.options.annotationProcessorPath = project.configurations[sourceSet.aptConfigurationName]
                    val generatedSourcesDir = project.buildDir.resolve("generated/apt/${sourceSet.name}").createDirectories().absoluteFile
                    // -s tells javac where to write generated sources; the directory is created
                    // here at configuration time as well as before compiling.
                    task.options.compilerArgs.addAll(listOf("-s", generatedSourcesDir.path))
                    sourceSet.allJava.srcDir(generatedSourcesDir)

                    // Re-create the output directory right before compilation, as it may have been removed meanwhile
                    task.doFirstOrdered(Int.MIN_VALUE) {
                        generatedSourcesDir.createDirectories()
                    }
                }
            }

            val aptOptions = project.extensions.create(APT_OPTIONS_EXTENSION_NAME, AptOptionsExtension::class.java)
            // Deferring this lets processorArgs values assigned in the build script be seen,
            // rather than the empty default map.
            project.afterEvaluate {
                project.tasks.configure(JavaCompile::class.java) { task ->
                    aptOptions.processorArgs.forEach { name, value ->
                        task.options.compilerArgs.add("-A$name=${value?.toString().default()}")
                    }
                }
            }
        }
    }
}
