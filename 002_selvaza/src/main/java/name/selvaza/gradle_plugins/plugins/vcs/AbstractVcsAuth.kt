/*
 * Declares an empty sealed base class whose direct subclasses form a closed set.
 */
package name.selvaza.gradle_plugins.plugins.vcs

/**
 * Being sealed, a when over its subclasses can be exhaustive without an else branch.
 */
sealed class AbstractVcsAuth
