/*
 * Adds dependency and relocation sections to a component's POM XML tree, creating each section
 * element only when it is first used.
 */
package name.selvaza.gradle_plugins.testing.dsl

import kotlin.LazyThreadSafetyMode.NONE
import org.redundent.kotlin.xml.Node

@MavenRepositoryDslMarker
class TestMavenPom internal constructor(
    internal val rootNode: Node,
) {

    /**
     * Lazy so a POM with no dependencies gets no empty element; NONE skips locking, so use it from
     * one thread.
     */
    private val dependenciesNode: Node by lazy(NONE) {
        rootNode.element("dependencies")
    }

    infix fun dependency(coordinates: MavenCoordinates) = dependency(coordinates.groupId, coordinates.artifactId, coordinates.version)

    /**
     * Each call appends another dependency entry; an omitted group or version falls back to the
     * shared test defaults.
     */
    fun dependency(groupId: String = TEST_MAVEN_REPO_DEFAULT_GROUP_ID, artifactId: String, version: String = TEST_MAVEN_REPO_DEFAULT_VERSION) = apply {
        dependenciesNode.element("dependency") {
            element("groupId", groupId)
            element("artifactId", artifactId)
            element("version", version)
        }
    }

    private val distributionManagementNode: Node by lazy(NONE) {
        rootNode.element("distributionManagement")
    }

    infix fun relocation(coordinates: MavenCoordinates) = relocation(coordinates.groupId, coordinates.artifactId, coordinates.version)

    fun relocation(groupId: String = TEST_MAVEN_REPO_DEFAULT_GROUP_ID, artifactId: String, version: String = TEST_MAVEN_REPO_DEFAULT_VERSION) = apply {
        // Clearing first keeps only the latest relocation, so calling this twice leaves just the
        // second target.
        distributionManagementNode.removeAllChildren()
            .element("relocation") {
                element("groupId", groupId)
                element("artifactId", artifactId)
                element("version", version)
            }
    }

}
