/*
 * Maps each resolved artifact of a configuration to a resource path under META-INF/packed-deps/
 * and pairs that path with the artifact's file. External modules take their group and module from
 * the component identifier. Project dependencies read them from the referenced project. Equality
 * uses only the path, so collecting into a linked set drops later artifacts that map to an already
 * seen path.
 */
package name.selvaza.building.gradle_plugins.packed_dependencies

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.decodeURIComponent

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ResolvedArtifact
import org.gradle.api.artifacts.component.ModuleComponentIdentifier
import org.gradle.api.artifacts.component.ProjectComponentIdentifier

data class PackedDependencyInfo(
    val resourceName: String,
    val artifactFile: File
) {

    /**
     * Joins the decoded group, the decoded module and the extension with dots. For group
     * org.example, module lib and extension jar, this gives
     * META-INF/packed-deps/org.example.lib.jar. Any other identifier kind throws
     * IllegalArgumentException.
     */
    constructor(project: Project, resolvedArtifact: ResolvedArtifact) : this(
        resourceName = when (val id = resolvedArtifact.id.componentIdentifier) {
            is ModuleComponentIdentifier -> "META-INF/packed-deps/" +
                id.group.decodeURIComponent() + '.' +
                id.module.decodeURIComponent() + '.' +
                resolvedArtifact.extension

            is ProjectComponentIdentifier -> {
                // evaluationDependsOn evaluates the referenced project first, so its group is set
                // before it is read here.
                val dependencyProject = project.rootProject.evaluationDependsOn(id.projectPath)
                "META-INF/packed-deps/" +
                    dependencyProject.group.toString().decodeURIComponent() + '.' +
                    dependencyProject.name.decodeURIComponent() + '.' +
                    resolvedArtifact.extension
            }

            else -> throw IllegalArgumentException("Unsupported artifact: $resolvedArtifact")
        },
        artifactFile = resolvedArtifact.file
    )

    // Identity is defined by the target resource name only
    override fun hashCode() = resourceName.hashCode()

    /**
     * Matches hashCode. Two infos with the same path but different files count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PackedDependencyInfo) return false
        return resourceName == other.resourceName
    }

}


fun Configuration.createPackedDependencyInfos(project: Project): Collection<PackedDependencyInfo> {
    // Resolves the configuration, which may fail on unresolvable dependencies. The LinkedHashSet
    // keeps the first artifact per resource name in resolution order.
    return resolvedConfiguration.resolvedArtifacts
        .asSequence()
        .map { resolvedArtifact ->
            PackedDependencyInfo(project, resolvedArtifact)
        }
        .toCollection(linkedSetOf())
}
