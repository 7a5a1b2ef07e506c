/*
 * Java helpers: the project's Java convention, a package name derived from group and name and
 * registered as an extension, per-source-set task and configuration names, source-directory
 * deduplication and a reflective test framework check.
 */
package name.selvaza.building.gradle_plugins.dsl

import name.selvaza.building.gradle_plugins.utils.addIfNotContains
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.withPlugin
import org.gradle.api.Project
import org.gradle.api.file.SourceDirectorySet
import org.gradle.api.plugins.JavaPluginConvention
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.testing.Test

val Project.java: JavaPluginConvention
    get() = this[JavaPluginConvention::class.java]


private val javaPackageNameProhibitedChars = "[^.\\w]".toRegex()
private val javaPackageNameProhibitedCharsAfterDot = "\\.([^A-Za-z_])".toRegex()
/**
 * Example: group com.example and name :my-lib give com.example..my-lib, which collapses to
 * com.example.my-lib and then becomes com.example.my_lib. A segment that starts with a digit, such
 * as .1x, becomes ._1x.
 */
val Project.javaPackageName: String
    get() {
        var result = "$group.$name".replace(':', '.')
        // A single replace turns ... into .., so the loop repeats until no doubled dot remains.
        while (result.contains("..")) {
            result = result.replace("..", ".")
        }
        result = result.trim('.')

        result = result.replace(javaPackageNameProhibitedChars, "_")
        result = result.replace(javaPackageNameProhibitedCharsAfterDot, "._$1")

        return result
    }

fun Project.setupJavaExtensions() {
    withPlugin("java") {
        // The value is computed when this block runs, so later changes to group or name are not
        // reflected.
        extensions.addIfNotContains("javaPackageName", javaPackageName)
    }
}


val SourceSet.aptConfigurationName: String
    get() = getTaskName("", "apt")


val SourceSet.generateJavaSourcesTaskName: String
    get() = getTaskName("generate", "JavaSources")


fun SourceDirectorySet.makeSrcDirsUnique(): SourceDirectorySet = apply {
    this.setSrcDirs(LinkedHashSet(this.srcDirs))
}


/**
 * The field is looked up once, when the file is initialized, and made accessible so it can be read
 * for each Test.
 */
private val testFrameworkField = Test::class.java.getDeclaredField("testFramework").apply { isAccessible = true }
fun Test.isTestFrameworkSet(): Boolean = testFrameworkField.get(this) != null
