/*
 * Merges Java ServiceLoader registration files from several directories into one output directory.
 * merge first empties the target directory. It then reads every file under META-INF/services in
 * each input, strips comments and whitespace, and collects implementations by service name.
 * Finally it writes one combined file per service and returns the collected map.
 */
package name.selvaza.building.gradle_plugins

import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder
import com.google.common.collect.SetMultimap
import mu.KLogging
import name.selvaza.building.gradle_plugins.dsl.createParentDirectories
import name.selvaza.building.gradle_plugins.utils.Constants
import org.gradle.api.file.FileCollection
import java.io.File
import java.io.IOException
import kotlin.io.deleteRecursively
import kotlin.io.forEachLine
import kotlin.io.resolve
import kotlin.io.use

internal class JavaServicesMerger(
    val inputDirs: FileCollection,
    val targetDir: File
) {

    fun merge(): Multimap<String, String> {
        logger.info("Merging Java services into {} from {}", targetDir, inputDirs.toList())
        // deleteRecursively also succeeds when the directory is absent, so only a failed delete
        // stops the merge; stale service files from an earlier run never survive.
        if (!targetDir.deleteRecursively()) throw IOException("$targetDir can't be deleted")

        // Sorted keys give name-ordered output; each linked set keeps first-seen order and drops
        // duplicates, so a.Impl listed in two inputs is written once.
        val services: SetMultimap<String, String> = MultimapBuilder.treeKeys().linkedHashSetValues().build()

        // listFiles yields null when an input has no META-INF/services directory, so such inputs
        // are skipped.
        inputDirs.forEach { inputDir ->
            inputDir.resolve("META-INF/services")
                .listFiles()
                ?.filter(File::isFile)
                ?.forEach { serviceFile ->
                    serviceFile.forEachLine(Constants.TEXT_FILE_CHARSET) { line ->
                        // Drop trailing '#' comments
                        val impl = line.substringBefore('#').trim()
                        services.put(serviceFile.name, impl)
                    }
                }
        }

        // With no entries, nothing at all is created under targetDir.
        services.takeIf { !it.isEmpty() }?.keySet()?.forEach { serviceName ->
            targetDir.resolve("META-INF/services/$serviceName")
                .createParentDirectories()
                .outputStream()
                .writer(Constants.TEXT_FILE_CHARSET)
                .use { writer ->
                    services.get(serviceName).forEach { service ->
                        writer.append(service).append("\n")
                    }
                }
        }

        return services
    }

    companion object : KLogging()

}
