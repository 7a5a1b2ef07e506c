/*
 * Holds one FindBugs finding and orders findings by priority, rank, class name, line, category and
 * type, comparing each key only when all earlier keys tie.
 */
package name.selvaza.gradle_plugins.plugins.code_quality.findbugs.reporter

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

import name.selvaza.default

data class FindBugsMessage(
    val priority: Int?,
    val rank: Int?,
    val category: String?,
    val categoryDescription: String?,
    val type: String?,
    val className: String?,
    val classFileName: String?,
    val line: Int?,
    val description: String,
    val detailText: String,
    val detailHtml: String
) : Comparable<FindBugsMessage> {
    /**
     * Builds a message with every nullable field null and the three text fields empty.
     */
    @SuppressFBWarnings
    protected constructor() : this(
        priority = null,
        rank = null,
        category = null,
        categoryDescription = null,
        type = null,
        className = null,
        classFileName = null,
        line = null,
        description = "",
        detailText = "",
        detailHtml = ""
    )

    override fun compareTo(other: FindBugsMessage): Int {
        // A null number becomes Int.MAX_VALUE, so it sorts after any set value; for example,
        // priority 1 against null compares 1 to MAX_VALUE and gives a negative result.
        var result: Int = (priority ?: Int.MAX_VALUE).compareTo(other.priority ?: Int.MAX_VALUE)
        if (result != 0) return result

        result = (rank ?: Int.MAX_VALUE).compareTo(other.rank ?: Int.MAX_VALUE)
        if (result != 0) return result

        // Strings that may be null pass through default() before they are compared.
        result = className.default().compareTo(other.className.default())
        if (result != 0) return result

        result = (line ?: Int.MAX_VALUE).compareTo(other.line ?: Int.MAX_VALUE)
        if (result != 0) return result

        result = category.default().compareTo(other.category.default())
        if (result != 0) return result

        result = type.default().compareTo(other.type.default())
        if (result != 0) return result

        // Description, both detail texts, classFileName and categoryDescription are never
        // compared, so two messages that differ only there compare as 0, while the data-class
        // equals still tells them apart.
        return 0
    }
}
