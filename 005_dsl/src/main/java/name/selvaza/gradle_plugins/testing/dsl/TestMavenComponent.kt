/*
 * Describes one Maven artifact for the test repository: its coordinates, a POM seeded with them,
 * and jars keyed by classifier, each filled in through the pom and jar builder calls.
 */
package name.selvaza.gradle_plugins.testing.dsl

import java.util.SortedMap
import org.redundent.kotlin.xml.xml

@MavenRepositoryDslMarker
class TestMavenComponent internal constructor(
    override val groupId: String,
    override val artifactId: String,
    override val version: String,
) : MavenCoordinates {

    internal val pom = TestMavenPom(
        xml("project", encoding = "UTF-8") {
            xmlns = "http://maven.apache.org/POM/4.0.0"

            element("modelVersion", "4.0.0")
            element("groupId", this@TestMavenComponent.groupId)
            element("artifactId", this@TestMavenComponent.artifactId)
            element("version", this@TestMavenComponent.version)
            element("packaging", "pom")
        }
    )

    /**
     * Sorted by classifier; the empty string is the default classifier.
     */
    internal val jars: SortedMap<String, TestMavenJar> = sortedMapOf()

    fun pom(init: TestMavenPom.() -> Unit = {}) = apply {
        pom.init()
    }

    /**
     * Builds the jar fully before storing it; reusing a classifier replaces the earlier jar.
     */
    fun jar(classifier: String = "", init: TestMavenJar.() -> Unit = {}) = apply {
        val jar = TestMavenJar()
        jar.init()
        jars[classifier] = jar
    }

}
