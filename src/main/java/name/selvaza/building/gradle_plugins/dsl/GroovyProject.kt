/*
 * Exposes a source set's Groovy convention and its Groovy compile task name, such as compileGroovy
 * for main and compileTestGroovy for test.
 */
package name.selvaza.building.gradle_plugins.dsl

import name.selvaza.building.gradle_plugins.utils.get
import org.gradle.api.internal.HasConvention
import org.gradle.api.tasks.GroovySourceSet
import org.gradle.api.tasks.SourceSet

val SourceSet.groovy: GroovySourceSet
    get() = (this as HasConvention).convention[GroovySourceSet::class.java]


val SourceSet.compileGroovyTaskName: String
    get() = getCompileTaskName("Groovy")
