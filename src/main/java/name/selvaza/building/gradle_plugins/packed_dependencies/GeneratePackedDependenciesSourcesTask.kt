/*
 * Renders one Java class loader source file from a Jtwig template bundled next to this class on
 * the plugin's classpath. The generated directory and the package directories below it take the
 * output. The template model carries the package, the class name, a visibility flag and the
 * resource names from createPackedDependencyInfos. The resources task also builds its copy paths
 * from createPackedDependencyInfos, so the generated class lists the same paths that task writes.
 */
package name.selvaza.building.gradle_plugins.packed_dependencies

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.createParentDirectories
import name.selvaza.building.gradle_plugins.dsl.forceDelete
import name.selvaza.building.gradle_plugins.dsl.javaPackageName
import name.selvaza.building.gradle_plugins.utils.JavaEnvironmentConfiguration

import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.Configuration
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.jtwig.JtwigModel
import org.jtwig.JtwigTemplate

@CacheableTask
open class GeneratePackedDependenciesSourcesTask : DefaultTask() {

    /**
     * Holds an explicit override. Null means the project's javaPackageName is used instead.
     */
    private var packageNameField: String? = null

    @get:Input
    var packageName: String
        get() = packageNameField ?: project.javaPackageName
        set(value) {
            packageNameField = value
        }

    /**
     * A val with no initializer that the init block assigns. Build scripts cannot change it, so
     * the class name stays fixed.
     */
    @get:Input
    val classLoaderClassSimpleName: String

    /**
     * Passed to the template as isPublicClass. Defaults to false.
     */
    @get:Input
    var isPublicClass: Boolean = false

    @get:InputFiles
    lateinit var packedDependenciesConfiguration: Configuration

    @get:OutputDirectory
    val outputDir: File by lazy { project.buildDir.resolve("generated/packed-deps-sources") }


    @TaskAction
    protected fun generateSources() {
        outputDir.forceDelete()

        generatePackedDependenciesClassLoader()

        didWork = true
    }

    private fun generatePackedDependenciesClassLoader() {
        // Dots in the package become directories. For example, com.example.app yields
        // com/example/app/PackedDependenciesClassLoader.java.
        val file = outputDir
            .resolve(packageName.replace('.', '/'))
            .resolve("$classLoaderClassSimpleName.java")
            .createParentDirectories()

        // use closes the stream even when rendering throws.
        file.outputStream().use { outputStream ->
            val environmentConfiguration = JavaEnvironmentConfiguration()
            // The template path comes from this class's own package. The .twig file must therefore
            // sit in that package's directory among the plugin resources.
            val template = JtwigTemplate.classpathTemplate(
                javaClass.`package`.name.replace('.', '/') + "/PackedDependenciesClassLoader.twig",
                environmentConfiguration
            )

            val model = JtwigModel.newModel()
                .with("packageName", packageName)
                .with("simpleClassName", classLoaderClassSimpleName)
                .with("isPublicClass", isPublicClass)
                .with(
                    "resourceNames",
                    packedDependenciesConfiguration.createPackedDependencyInfos(project).map { info -> info.resourceName }
                )

            template.render(model, outputStream)
        }
    }


    init {
        description = "Generate packed dependencies Java sources"

        onlyIf { !packedDependenciesConfiguration.allDependencies.isEmpty() }

        classLoaderClassSimpleName = "PackedDependenciesClassLoader"
    }

}
