/*
 * Makes the shared source-generation task emit files with the kt extension when used with Kotlin
 * generators.
 */
package name.selvaza.building.gradle_plugins.generate_sources.kotlin

import name.selvaza.building.gradle_plugins.generate_sources.GenerateSourcesTask

open class GenerateKotlinSourcesTask : GenerateSourcesTask<KotlinSourceGenerator>() {

    init {
        classFileExtension = "kt"
    }

}
