/*
 * Kotlin accessors for a SourceSet: its kotlin source directory set and the names of its Kotlin
 * compile and source-generation tasks.
 */
package name.selvaza.building.gradle_plugins.utils

import org.gradle.api.file.SourceDirectorySet
import org.gradle.api.internal.HasConvention
import org.gradle.api.tasks.SourceSet

/**
 * Works only when the source set implements HasConvention and has a "kotlin" convention
 * registered.
 */
val SourceSet.kotlin: SourceDirectorySet
    get() = (this as HasConvention).convention.get("kotlin") as SourceDirectorySet


val SourceSet.compileKotlinTaskName: String
    get() = this.getCompileTaskName("Kotlin")

val SourceSet.compileKotlin2JSTaskName: String
    get() = this.getCompileTaskName("Kotlin2Js")


val SourceSet.generateKotlinSourcesTaskName: String
    get() = this.getTaskName("generate", "KotlinSources")
