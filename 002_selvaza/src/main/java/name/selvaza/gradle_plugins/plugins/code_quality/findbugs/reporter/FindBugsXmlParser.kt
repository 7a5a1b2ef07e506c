/*
 * Parses a FindBugs XML report into a sorted list of messages and a sorted set of source file
 * paths, and caches each result per file together with the file's last-modified time. parse checks
 * the cache without locking, then checks again while holding the object's lock before it calls
 * parseImpl, so threads that ask for the same changed file at the same time parse it only once.
 * parseImpl first builds lookup maps from the BugCategory and BugPattern elements. It then turns
 * each BugInstance into a FindBugsMessage using those maps.
 */
package name.selvaza.gradle_plugins.plugins.code_quality.findbugs.reporter

import name.selvaza.buildList
import name.selvaza.buildMap
import name.selvaza.clearNamespaces
import name.selvaza.concurrentMapOf
import name.selvaza.default
import name.selvaza.getDescendants
import name.selvaza.nullIfEmpty
import name.selvaza.setNoOpEntityResolver
import name.selvaza.setNoValidatingXMLReaderFactory
import name.selvaza.gradle_plugins.dsl.utils.htmlToText

import org.jdom2.input.SAXBuilder
import java.io.File
import java.util.concurrent.ConcurrentMap

internal object FindBugsXmlParser {

    /**
     * An entry is replaced when the file's timestamp changes and is never evicted.
     */
    private val cache: ConcurrentMap<File, CacheItem> = concurrentMapOf()

    fun parse(file: File): FindbugsXmlReport {
        val lastModified = file.lastModified()
        // Fast path without locking; an entry with a different timestamp falls through to the
        // locked section.
        cache[file]?.also { if (it.lastModified == lastModified) return it.cachedValue }
        synchronized(this) {
            // Checks again because another thread may have stored a fresh result while this one
            // waited for the lock.
            cache[file]?.also { if (it.lastModified == lastModified) return it.cachedValue }
            val result = parseImpl(file)
            cache[file] = CacheItem(lastModified, result)
            return result
        }
    }

    private fun newSAXBuilder(): SAXBuilder = SAXBuilder().apply {
        setNoValidatingXMLReaderFactory()
        setNoOpEntityResolver()
    }

    private fun parseImpl(file: File): FindbugsXmlReport {
        val document = newSAXBuilder().build(file).clearNamespaces()

        val bugInstances = document.getDescendants("BugInstance").toList()
        // When there are no bug instances, the category and pattern maps are never built.
        val messages = if (bugInstances.isNotEmpty()) {
            val categoryDescriptions = buildMap<String, String> {
                document.getDescendants("BugCategory").forEach { bugCategory ->
                    val category = bugCategory.getAttributeValue("category") ?: return@forEach
                    // Categories that lack the attribute or a Description child are skipped rather
                    // than stored with null.
                    val description = bugCategory.getChild("Description")?.textTrim ?: return@forEach
                    put(category, description)
                }
            }

            val detailHtmls = buildMap<String, String> {
                document.getDescendants("BugPattern").forEach { bugPattern ->
                    val type = bugPattern.getAttributeValue("type") ?: return@forEach
                    // Removes carriage returns and trims only leading and trailing newlines; a
                    // missing Details element goes through default() instead.
                    val details = bugPattern.getChild("Details")?.text?.replace("\r", "")?.trim('\n')
                    put(type, details.default())
                }
            }
            // Converts HTML to text once per pattern type, not once for each bug instance that
            // uses it.
            val detailTexts = detailHtmls.mapValues { htmlToText(it.value) }

            buildList<FindBugsMessage> {
                bugInstances.forEach { bugInstance ->
                    val category = bugInstance.getAttributeValue("category")
                    val type = bugInstance.getAttributeValue("type")

                    // Candidates come from the instance's own SourceLine children first, then from
                    // those under Method, Field and Class; each group is reversed, so later
                    // elements are tried before earlier ones.
                    val sourceLines = listOf(
                        bugInstance.getChildren("SourceLine").reversed(),
                        bugInstance.getChildren("Method").reversed().map { it.getChildren("SourceLine").reversed() }.flatten(),
                        bugInstance.getChildren("Field").reversed().map { it.getChildren("SourceLine").reversed() }.flatten(),
                        bugInstance.getChildren("Class").reversed().map { it.getChildren("SourceLine").reversed() }.flatten()
                    )
                        .flatten()
                    // Prefer a primary line with a start position, then any line with a start position, then any primary line
                    val sourceLine = if (sourceLines.isNotEmpty()) {
                        // Example: for [A (start=10), B (primary=true, no start)], no line is
                        // primary with a start, so A wins because it has a start.
                        sourceLines.firstOrNull { !it.getAttributeValue("start").isNullOrEmpty() && it.getAttributeValue("primary") == "true" }
                            ?: sourceLines.firstOrNull { !it.getAttributeValue("start").isNullOrEmpty() }
                            ?: sourceLines.firstOrNull { it.getAttributeValue("primary") == "true" }
                            ?: sourceLines.firstOrNull()
                    } else {
                        null
                    }

                    // Priority, rank and line become null when the attribute is absent or is not
                    // an integer.
                    add(FindBugsMessage(
                        priority = bugInstance.getAttributeValue("priority")?.toIntOrNull(),
                        rank = bugInstance.getAttributeValue("rank")?.toIntOrNull(),
                        category = category,
                        categoryDescription = category?.let { categoryDescriptions[it] },
                        type = type,
                        className = sourceLine?.getAttributeValue("classname"),
                        classFileName = sourceLine?.getAttributeValue("sourcefile"),
                        line = sourceLine?.getAttributeValue("start")?.toIntOrNull(),
                        description = bugInstance.getChild("LongMessage")?.textTrim.nullIfEmpty()
                            ?: bugInstance.getChild("ShortMessage")?.textTrim.nullIfEmpty()
                            ?: "",
                        detailText = type?.let { detailTexts[it] }.default(),
                        detailHtml = type?.let { detailHtmls[it] }.default()
                    ))
                }
            }
                .sorted()
        } else {
            emptyList()
        }

        // Paths come from the whole document, even when there are no bug instances; blank paths
        // are dropped, and the sorted set removes duplicates.
        val filePaths = document.getDescendants("FileStats")
            .map { it.getAttributeValue("path").default() }
            .filter { it.isNotEmpty() }
            .toSortedSet()

        return FindbugsXmlReport(messages, filePaths)
    }

    private class CacheItem(
        val lastModified: Long,
        val cachedValue: FindbugsXmlReport
    )

}
