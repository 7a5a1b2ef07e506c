/*
 * Holds publishing metadata as mutable properties. Licenses and developers are collected into sets
 * through the add overloads. Data-class equality means an entry with identical fields is stored
 * only once.
 */
package name.selvaza.building.gradle_plugins

open class PublishSettingsExtension {
    open var displayName: String? = null

    open var description: String? = null

    open var url: String? = null
        get() = field ?: scmUrl

    open var scmUrl: String? = null

    open val licenses: MutableSet<LicenseInfo> = mutableSetOf()

    open fun addLicense(name: String, url: String) {
        licenses.add(LicenseInfo(name, url))
    }

    open fun addLicense(name: String, url: String, distribution: String) {
        licenses.add(LicenseInfo(name, url, distribution))
    }

    open val developers: MutableSet<DeveloperInfo> = mutableSetOf()

    open fun addDeveloper(name: String, email: String) {
        developers.add(DeveloperInfo(name, email))
    }

    /**
     * The id comes first here but last in the DeveloperInfo constructor, so arguments are
     * reordered.
     */
    open fun addDeveloper(id: String, name: String, email: String) {
        developers.add(DeveloperInfo(name, email, id))
    }

    data class LicenseInfo(
        @get:JvmName("getName")
        var name: String,

        @get:JvmName("getUrl")
        var url: String,

        @get:JvmName("getDistribution")
        var distribution: String = "repo"
    )

    data class DeveloperInfo(
        @get:JvmName("getName")
        var name: String,

        @get:JvmName("getEmail")
        var email: String,

        @get:JvmName("getId")
        var id: String = email
    )
}
