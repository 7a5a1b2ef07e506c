package name.selvaza.building.gradle_plugins

import org.gradle.api.Project

/**
 * Selects the version of the dependencies that match one of the "group:name" patterns ('*' matches
 * any text): the first project property of the names that is set, else the fallback value.
 */
abstract class VersionSelectorByPatternAndProperty : DescribedVersionSelector {

    abstract fun getDependencyPatterns(): List<String>
    abstract fun getPropertyNames(): List<String>
    abstract fun getFallbackValue(): String?

    private val regexes by lazy {
        getDependencyPatterns().map { pattern -> pattern.split('*').joinToString(".*") { Regex.escape(it) }.toRegex() }
    }

    override fun getVersion(project: Project, group: String, name: String): String? {
        if (regexes.none { it.matches("$group:$name") }) return null
        return getPropertyNames().asSequence().mapNotNull { project.findProperty(it)?.toString() }.firstOrNull { it.isNotEmpty() }
            ?: getFallbackValue()
    }

    override val description: String
        get() = "${getDependencyPatterns().joinToString()}: version from property ${getPropertyNames().joinToString()}, else ${getFallbackValue()}"

}
