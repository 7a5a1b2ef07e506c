/*
 * Provides a DSL that records dependencies together with the group/name pairs of the checks they
 * were added under. A call to check turns one or more notations into a Check holding a set of
 * pairs, and add on that Check stores each given dependency with those pairs in a set shared by
 * the extension. Checks can be nested, and each nested check widens the pair set. Each check can
 * be configured by closure, Action or Kotlin lambda.
 */
package name.selvaza.building.gradle_plugins.dynamic_dependencies

import groovy.lang.Closure
import groovy.lang.DelegatesTo
import name.selvaza.building.gradle_plugins.utils.concurrentSetOf
import org.gradle.api.Action
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.util.Configurable
import org.gradle.util.ConfigureUtil

open class DynamicDependenciesExtension(
    private val dependencyHandler: DynamicDependenciesDependencyHandler
) : Configurable<DynamicDependenciesExtension>, DynamicDependenciesDependencyHandler by dependencyHandler {

    /**
     * Secondary constructor wraps a plain Gradle DependencyHandler in the forwarding
     * implementation.
     */
    constructor(dependencyHandler: DependencyHandler) : this(DynamicDependenciesDependencyHandlerImpl(dependencyHandler))

    /**
     * Applies the closure to the extension itself, so create, module and check can be called bare
     * inside it.
     */
    override fun configure(@DelegatesTo(value = Check::class, strategy = Closure.DELEGATE_FIRST) closure: Closure<*>): DynamicDependenciesExtension = ConfigureUtil.configureSelf(closure, this)

    /**
     * Grows only through Check.add; nothing in this class removes entries.
     */
    internal val dynamicDependencies: MutableSet<DynamicDependency> = concurrentSetOf()

    // Accepts a single notation or an iterable of notations
    fun check(dependencyNotation: Any?): Check {
        // A single non-Iterable value, null included, becomes a one-element sequence, and nulls
        // are dropped next, so check(null) yields a Check with no pairs.
        val checkInfos = (dependencyNotation as? Iterable<*>)?.asSequence() ?: sequenceOf(dependencyNotation)
        return checkInfos
            .filterNotNull()
            .map { ((it as? Dependency) ?: dependencyHandler.create(it)) }
            .map { CheckInfo(it.group, it.name) }
            .toSet()
            .let { Check(it) }
    }

    /**
     * Builds the Check first, then runs the closure against it and returns that same Check, so the
     * closure can call add or a nested check.
     */
    fun check(dependencyNotation: Any?, @DelegatesTo(value = Check::class, strategy = Closure.DELEGATE_FIRST) closure: Closure<*>) = check(dependencyNotation).let { ConfigureUtil.configure(closure, it); it }
    fun check(dependencyNotation: Any?, action: Action<Check>) = check(dependencyNotation).let { action.execute(it); it }
    fun check(dependencyNotation: Any?, action: Check.() -> Unit) = check(dependencyNotation).let { action(it); it }


    /**
     * As an inner class, each Check reaches the owning extension's handler and shared set, and its
     * pairs are fixed at construction.
     */
    inner class Check(
        internal val checkInfos: Set<CheckInfo>
    ) : Configurable<Check>, DynamicDependenciesDependencyHandler by dependencyHandler {

        override fun configure(@DelegatesTo(value = Check::class, strategy = Closure.DELEGATE_FIRST) closure: Closure<*>): Check = ConfigureUtil.configureSelf(closure, this)

        /**
         * Returns a new Check holding the union of this Check's pairs and the newly checked ones,
         * and leaves this Check unchanged, so an add inside the nested block carries both sets.
         */
        fun check(dependencyNotation: Any?): Check = Check(checkInfos + this@DynamicDependenciesExtension.check(dependencyNotation).checkInfos)
        fun check(dependencyNotation: Any?, @DelegatesTo(value = Check::class, strategy = Closure.DELEGATE_FIRST) closure: Closure<*>) = check(dependencyNotation).let { ConfigureUtil.configure(closure, it); it }
        fun check(dependencyNotation: Any?, action: Action<Check>) = check(dependencyNotation).let { action.execute(it); it }
        fun check(dependencyNotation: Any?, action: Check.() -> Unit) = check(dependencyNotation).let { action(it); it }

        fun add(dependencyNotation: Any?) {
            // Wraps the input the same way check does: null notations are skipped, and an Iterable
            // adds each of its elements separately.
            val dependencies = (dependencyNotation as? Iterable<*>)?.asSequence() ?: sequenceOf(dependencyNotation)
            dependencies
                .filterNotNull()
                .map { it as? Dependency ?: this@DynamicDependenciesExtension.dependencyHandler.create(it) }
                .forEach {
                    // Each dependency is recorded together with this Check's full set of pairs.
                    this@DynamicDependenciesExtension.dynamicDependencies
                        .add(DynamicDependency(checkInfos, it))
                }
        }

    }

}
