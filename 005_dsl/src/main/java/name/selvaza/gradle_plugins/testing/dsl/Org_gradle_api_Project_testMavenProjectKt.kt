/*
 * Registers a project Maven repository backed by a new temporary directory under the project
 * directory, then runs the caller's block on a TestMavenRepository for that directory.
 */
package name.selvaza.gradle_plugins.testing.dsl

import name.selvaza.newTempDir
import org.gradle.api.Project
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.redundent.kotlin.xml.Element
import org.redundent.kotlin.xml.Node

val TEST_MAVEN_REPO_DEFAULT_GROUP_ID = "test"
val TEST_MAVEN_REPO_DEFAULT_VERSION = "0"

fun Project.testMavenRepository(init: TestMavenRepository.() -> Unit = {}): MavenArtifactRepository =
    newTempDir(".maven-repository-", false, projectDir).run {
        repositories.mavenLocal().also { repo ->
            repo.setUrl(this)

            TestMavenRepository(this).init()
        }
    }


/**
 * Clears the children in place and returns the node, so a caller can chain straight on.
 */
internal fun Node.removeAllChildren() = apply { (children as ArrayList<Element>).clear() }
