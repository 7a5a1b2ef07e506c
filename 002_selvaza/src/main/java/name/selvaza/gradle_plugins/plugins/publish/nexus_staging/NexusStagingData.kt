/*
 * Wraps one read-only value in a data class, which gives value-based equals, hashCode and copy.
 */
package name.selvaza.gradle_plugins.plugins.publish.nexus_staging

/**
 * Because R is covariant (out), a wrapper of a subtype can be used wherever a wrapper of its
 * supertype is expected.
 */
data class NexusStagingData<out R>(val data: R)
