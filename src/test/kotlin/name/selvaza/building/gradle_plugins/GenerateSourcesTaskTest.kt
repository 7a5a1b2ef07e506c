/*
 * Each test writes a build script that defines a Groovy KotlinSourceGenerator subclass for one
 * class `C` with one import and a one-line body. It registers an instance on a
 * GenerateKotlinSourcesTask, runs that task, and reads back the file written under the output
 * directory. The two tests differ only in the package name, which decides both the file's path and
 * its package line.
 */
package name.selvaza.building.gradle_plugins

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GenerateSourcesTaskTest {

    /**
     * Returns the task's output directory after the build has run. `packageName` is spliced into
     * the Groovy script as a quoted literal.
     */
    private fun generate(packageName: String) = GradleBuild(
        """
        buildscript { dependencies { ${GradleBuild.classpathDependency} } }
        import name.selvaza.building.gradle_plugins.generate_sources.kotlin.GenerateKotlinSourcesTask
        import name.selvaza.building.gradle_plugins.generate_sources.kotlin.KotlinSourceGenerator

        class CGenerator extends KotlinSourceGenerator {
            CGenerator(String packageName) { super(packageName, 'C') }
            Collection<String> getImports() { ['java.io.File'] }
            protected void writeBody(Writer writer) { writer.append('class C(val file: File)\n') }
        }

        task generate(type: GenerateKotlinSourcesTask) {
            outputDir = file('build/generated')
            addSourceGenerator(new CGenerator('$packageName'))
        }
        """
    ).apply { run("generate") }.dir.resolve("build/generated")

    @Test
    fun `GenerateKotlinSourcesTask writes the generator's file under its package`() {
        val source = generate("a.b").resolve("a/b/C.kt").readText()
        // The expected text is the package line, then one line per import, then the body written
        // by writeBody, with no blank lines between them.
        assertEquals("package a.b\nimport java.io.File\nclass C(val file: File)\n", source)
    }

    @Test
    fun `GenerateKotlinSourcesTask writes no package line for an empty package`() {
        // An empty package puts C.kt directly in the output directory and leaves out the package
        // line.
        val source = generate("").resolve("C.kt").readText()
        assertEquals("import java.io.File\nclass C(val file: File)\n", source)
    }

}
