/*
 * Installs the component selection rules on a resolution strategy, passing this so that later
 * actions reach the resolver through parent.
 */
package name.selvaza.building.gradle_plugins

import org.gradle.api.Action
import org.gradle.api.artifacts.ResolutionStrategy

internal class ResolutionStrategyAction(val parent: DependencyUpdatesResolver) :
    Action<ResolutionStrategy> {

    override fun execute(strategy: ResolutionStrategy) {
        strategy.componentSelection(ComponentSelectionRulesAction(this))
    }

}
