/*
 * Registers a ComponentSelectionAction for every candidate, passing this so the action can reach
 * the settings through parent.
 */
package name.selvaza.building.gradle_plugins

import org.gradle.api.Action
import org.gradle.api.artifacts.ComponentSelectionRules

internal class ComponentSelectionRulesAction(val parent: ResolutionStrategyAction) :
    Action<ComponentSelectionRules> {

    override fun execute(rules: ComponentSelectionRules) {
        rules.all(ComponentSelectionAction(this))
    }

}
