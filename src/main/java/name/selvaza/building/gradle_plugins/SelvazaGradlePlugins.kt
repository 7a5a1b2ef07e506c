/*
 * Holds the project property names that switch off each plugin of this set, each of the form
 * name.selvaza.<plugin>.disabled.
 */
package name.selvaza.building.gradle_plugins

/**
 * Each plugin is switched off by the project property of its name set to true
 * (for example -Pname.selvaza.common-settings.disabled=true).
 */
object SelvazaGradlePlugins {
    /**
     * Through isDisabledBy only a value equal to true, ignoring case, counts:
     * isDisabledBy(project, AgentPluginDisabledID) is true for -Pname.selvaza.agent.disabled=TRUE,
     * false for =yes or an absent property.
     */
    const val AgentPluginDisabledID = "name.selvaza.agent.disabled"
    const val AptPluginDisabledID = "name.selvaza.apt.disabled"
    /**
     * The tests apply the plugin by the ID name.selvaza.classes-relocation, which is this name
     * without the .disabled suffix.
     */
    const val ClassesRelocationPluginDisabledID = "name.selvaza.classes-relocation.disabled"
    const val CommonSettingsPluginDisabledID = "name.selvaza.common-settings.disabled"
    const val FlattenJavaProjectPluginDisabledID = "name.selvaza.flatten-java-project.disabled"
    const val GroovySettingsPluginDisabledID = "name.selvaza.groovy-settings.disabled"
    const val IdeaExternalAnnotationsPluginDisabledID = "name.selvaza.idea-external-annotations.disabled"
    const val IdeaSettingsPluginDisabledID = "name.selvaza.idea-settings.disabled"
    const val IntegrationTestingPluginDisabledID = "name.selvaza.integration-testing.disabled"
    const val JUnitPlatformSettingsPluginDisabledID = "name.selvaza.junit-platform-settings.disabled"
    const val PackedDependenciesPluginDisabledID = "name.selvaza.packed-dependencies.disabled"
    const val QualitySettingsPluginDisabledID = "name.selvaza.quality-settings.disabled"
    const val SigningSettingsPluginDisabledID = "name.selvaza.signing-settings.disabled"
    const val SimpleBuildCachePluginDisabledID = "name.selvaza.simple-build-cache.disabled"
    const val VCSAutoVersionPluginDisabledID = "name.selvaza.vcs-auto-version.disabled"
    const val VCSInfoPluginDisabledID = "name.selvaza.vcs-info.disabled"
    const val VersionSelectionsPluginDisabledID = "name.selvaza.version-selections.disabled"
}
