@file:JvmName("PackedDependencyInfoKt")

package name.selvaza.building.gradle_plugins.packed_dependencies

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration

fun Configuration.createPackedDependencyInfos(project: Project): Collection<PackedDependencyInfo> {
    return resolvedConfiguration.resolvedArtifacts
        .asSequence()
        .map { resolvedArtifact ->
            PackedDependencyInfo(project, resolvedArtifact)
        }
        .toCollection(linkedSetOf())
}
