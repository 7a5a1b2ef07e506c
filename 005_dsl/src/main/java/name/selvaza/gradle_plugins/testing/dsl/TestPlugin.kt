/*
 * Declares TestPlugin, a class-only annotation that is itself annotated with @Plugin using an
 * empty id, description and tags.
 */
package name.selvaza.gradle_plugins.testing.dsl

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.Retention
import kotlin.annotation.Target

import name.selvaza.gradle_plugins.dsl.Plugin

@Plugin(
    id = "",
    description = "",
    tags = []
)
/**
 * RUNTIME retention keeps the annotation readable through reflection.
 */
@Target(CLASS)
@Retention(RUNTIME)
annotation class TestPlugin
