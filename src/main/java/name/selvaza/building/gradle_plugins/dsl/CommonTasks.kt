/*
 * Provides a sources jar task and an empty javadoc jar task, each obtained through getOrCreate by
 * a fixed name. The lambdas set the archive classifier and, for sources, add the main source set's
 * source directories with duplicates removed.
 */
package name.selvaza.building.gradle_plugins.dsl

import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.getOrCreate
import org.gradle.api.Project
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.bundling.AbstractArchiveTask
import org.gradle.api.tasks.bundling.Jar

val SOURCES_JAR_TASK_NAME = "sourcesJar"
val SOURCES_JAR_CLASSIFIER = "sources"
fun Project.getOrCreateSourcesJarTask(): AbstractArchiveTask = getOrCreate(tasks, SOURCES_JAR_TASK_NAME, Jar::class.java) {
    it.classifier = SOURCES_JAR_CLASSIFIER
    // makeSrcDirsUnique drops repeated directories before they are added to the archive. The
    // javadoc task below adds no content at all.
    it.from(project.java.sourceSets[SourceSet.MAIN_SOURCE_SET_NAME].allSource.makeSrcDirsUnique())
}

val EMPTY_JAVADOC_JAR_TASK_NAME = "emptyJavadocJar"
val JAVADOC_JAR_CLASSIFIER = "javadoc"
fun Project.getOrCreateEmptyJavadocJarTask(): AbstractArchiveTask = getOrCreate(tasks, EMPTY_JAVADOC_JAR_TASK_NAME, Jar::class.java) {
    it.classifier = JAVADOC_JAR_CLASSIFIER
}
