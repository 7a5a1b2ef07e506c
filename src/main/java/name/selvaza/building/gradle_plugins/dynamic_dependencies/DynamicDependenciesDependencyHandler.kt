/*
 * Declares a narrowed set of Gradle dependency factory calls (create, module, project and the
 * built-in gradleApi, gradleTestKit and localGroovy dependencies), each returning a Dependency, so
 * callers can build dependencies without reaching the full handler.
 */
package name.selvaza.building.gradle_plugins.dynamic_dependencies

import groovy.lang.Closure
import org.gradle.api.artifacts.Dependency

interface DynamicDependenciesDependencyHandler {
    fun create(dependencyNotation: Any): Dependency
    fun create(dependencyNotation: Any, configureClosure: Closure<*>): Dependency
    fun module(notation: Any): Dependency
    fun module(notation: Any, configureClosure: Closure<*>): Dependency
    fun project(notation: Map<String, *>): Dependency
    fun gradleApi(): Dependency
    fun gradleTestKit(): Dependency
    fun localGroovy(): Dependency
}
