/*
 * Configures the inherited pattern-and-property version selector for JUnit Platform: a group
 * wildcard pattern, one property name and a fallback constant from BuildProperties.
 */
package name.selvaza.building.gradle_plugins.version_selections.selectors

import name.selvaza.building.gradle_plugins.VersionSelectorByPatternAndProperty
import name.selvaza.building.gradle_plugins.utils.BuildProperties

class JUnitPlatformVersionSelector : VersionSelectorByPatternAndProperty() {

    /**
     * The asterisk replaces the artifact name, so the pattern names the whole org.junit.platform
     * group.
     */
    override fun getDependencyPatterns() = listOf("org.junit.platform:*")
    override fun getPropertyNames() = listOf("junit-platform.version")
    override fun getFallbackValue() = BuildProperties.JUNIT_PLATFORM_VERSION

}
