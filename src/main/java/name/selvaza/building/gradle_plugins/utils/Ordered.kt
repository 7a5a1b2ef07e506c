package name.selvaza.building.gradle_plugins.utils

/**
 * Services loaded through ServiceLoader are sorted by order, the lowest first.
 */
interface Ordered : Comparable<Ordered> {

    val order: Int get() = 0

    override fun compareTo(other: Ordered) = order.compareTo(other.order)

}
