/*
 * Exposes a source set's Kotlin convention and the names of its Kotlin and Kotlin2Js compile tasks
 * and its Kotlin source generation task.
 */
package name.selvaza.building.gradle_plugins.dsl

import name.selvaza.building.gradle_plugins.utils.get
import org.gradle.api.internal.HasConvention
import org.gradle.api.tasks.SourceSet
import org.jetbrains.kotlin.gradle.plugin.KotlinSourceSet

val SourceSet.kotlin: KotlinSourceSet
    get() = (this as HasConvention).convention[KotlinSourceSet::class.java]


val SourceSet.compileKotlinTaskName: String
    get() = getCompileTaskName("Kotlin")

val SourceSet.compileKotlin2JSTaskName: String
    get() = getCompileTaskName("Kotlin2Js")


/**
 * Yields generateKotlinSources for main and generateTestKotlinSources for test.
 */
val SourceSet.generateKotlinSourcesTaskName: String
    get() = getTaskName("generate", "KotlinSources")
