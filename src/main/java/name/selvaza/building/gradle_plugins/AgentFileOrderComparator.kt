/*
 * Orders elements, cast to File, by their mapped integer; files missing from the map get null,
 * which compareValues sorts first.
 */
package name.selvaza.building.gradle_plugins

import java.io.File
import kotlin.comparisons.compareValues

internal class AgentFileOrderComparator<T>(
    private val agentFileOrders: Map<File, Int>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(agentFileOrders[a as File], agentFileOrders[b as File])
}
