package name.selvaza.building.gradle_plugins

/**
 * Classes with this annotation are compiled open (all-open compiler plugin), so Gradle can decorate them.
 */
@Target(AnnotationTarget.CLASS)
annotation class OpenClass
