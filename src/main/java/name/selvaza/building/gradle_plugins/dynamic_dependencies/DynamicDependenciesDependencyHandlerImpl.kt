/*
 * Implements the narrowed handler by forwarding every call unchanged to a wrapped Gradle
 * DependencyHandler, so notation parsing and closure configuration are all done by Gradle.
 */
package name.selvaza.building.gradle_plugins.dynamic_dependencies

import groovy.lang.Closure
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.dsl.DependencyHandler

/**
 * Keeps no state beyond the wrapped handler, and every method goes to that same handler.
 */
class DynamicDependenciesDependencyHandlerImpl(
    private val dependencyHandler: DependencyHandler
) : DynamicDependenciesDependencyHandler {

    override fun create(dependencyNotation: Any): Dependency = dependencyHandler.create(dependencyNotation)
    /**
     * The closure is handed straight to Gradle, which applies it to the created dependency.
     */
    override fun create(dependencyNotation: Any, configureClosure: Closure<*>): Dependency = dependencyHandler.create(dependencyNotation, configureClosure)
    override fun module(notation: Any): Dependency = dependencyHandler.module(notation)
    override fun module(notation: Any, configureClosure: Closure<*>): Dependency = dependencyHandler.module(notation, configureClosure)
    override fun project(notation: Map<String, *>): Dependency = dependencyHandler.project(notation)
    override fun gradleApi(): Dependency = dependencyHandler.gradleApi()
    override fun gradleTestKit(): Dependency = dependencyHandler.gradleTestKit()
    override fun localGroovy(): Dependency = dependencyHandler.localGroovy()

}
