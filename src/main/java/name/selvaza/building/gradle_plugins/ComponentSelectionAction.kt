/*
 * Rejects candidate versions during resolution using settings reached through the parent chain: a
 * listed group:name loses every version, a module marked for all versions keeps every one, and any
 * other loses versions holding an unstable token.
 */
package name.selvaza.building.gradle_plugins

import org.gradle.api.Action
import org.gradle.api.artifacts.ComponentSelection

internal class ComponentSelectionAction(private val parent: ComponentSelectionRulesAction) :
    Action<ComponentSelection> {

    override fun execute(selection: ComponentSelection) {
        val candidate = selection.candidate
        val dependency = "${candidate.group}:${candidate.module}"

        if (parent.parent.parent.notCheckedDependencies.contains(dependency)) {
            selection.reject(dependency)
            return
        }

        if (parent.parent.parent.checkAllVersionsDependencies.contains(dependency)) {
            return
        }

        // A token counts only after a separator, so with token rc the version 1.0-rc1 is rejected
        // but 2.0rc1 is kept.
        val token = parent.parent.parent.invalidVersionTokens.firstOrNull {
            Regex(".*[._-]$it[._-]?\\d*(\\.\\d*)*([._-].*)?", RegexOption.IGNORE_CASE)
                .matches(candidate.version)
        }
        if (token != null) {
            selection.reject(token)
            return
        }
    }

}
