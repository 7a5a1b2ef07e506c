/*
 * Adds Java agent support to projects that use the java plugin. It registers an agentOptions
 * extension and two configurations. After evaluation it adds a -javaagent argument to every task
 * that forks a JVM. With the application plugin, it also copies the agent jars into the main
 * distribution's lib folder and patches the generated start scripts to load them. Both paths use
 * getAgentJars, which merges the explicitly declared jars with classpath jars whose manifest opts
 * in, ordered by a manifest integer.
 */
package name.selvaza.building.gradle_plugins

import java.io.File
import java.nio.charset.Charset

import name.selvaza.building.gradle_plugins.artifact.ArtifactsCache
import name.selvaza.building.gradle_plugins.artifact.ArtifactsCacheCleanerPlugin
import name.selvaza.building.gradle_plugins.dsl.isTestTask
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.doLastOrdered
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.makeNotTransitive
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.distribution.DistributionContainer
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.application.CreateStartScripts
import org.gradle.api.tasks.testing.Test
import org.gradle.process.JavaExecSpec
import org.gradle.process.JavaForkOptions

class AgentPlugin : ProjectPlugin() {

    companion object {
        const val AGENT_EXTENSION_NAME = "agentOptions"
        const val AGENT_CONFIGURATION_NAME = "agent"
        const val TESTING_AGENT_CONFIGURATION_NAME = "testingAgent"

        const val AGENT_AUTO_MANIFEST_ATTRIBUTE_NAME = "X-Agent-Auto"
        const val AGENT_ORDER_MANIFEST_ATTRIBUTE_NAME = "X-Agent-Order"
    }

    override fun apply(project: Project) {
        // Returns before anything is created, so a disabled project has no agentOptions extension
        // and no agent configurations.
        if (project.isDisabledBy(SelvazaGradlePlugins.AgentPluginDisabledID)) return

        project.applyPlugin(ArtifactsCacheCleanerPlugin::class.java)
        project.withPlugin("java") {
            val agentOptions = project.extensions.create(AGENT_EXTENSION_NAME, AgentExtension::class.java)
            val agentConf = project.configurations.create(AGENT_CONFIGURATION_NAME) {
                it.description = "Java agents"
                makeNotTransitive(it)
            }
            val testingAgentConf = project.configurations.create(TESTING_AGENT_CONFIGURATION_NAME) {
                it.description = "Java agents for testing"
                makeNotTransitive(it)
            }


            // Deferred until after evaluation so that autoAppendAgentsFromClasspath holds the
            // value set in the build script.
            project.afterEvaluateOrdered(order = Int.MAX_VALUE) {
                project.tasks.configure all@{
                    // Only tasks implementing JavaForkOptions accept jvmArgs, so all other tasks
                    // are skipped.
                    if (this !is JavaForkOptions) return@all

                    // Only tasks exposing a classpath can contribute auto-detected agents
                    val classpath = if (!agentOptions.autoAppendAgentsFromClasspath) {
                        null
                    } else {
                        when (this) {
                            is JavaExecSpec -> this.classpath
                            is Test -> this.classpath
                            else -> null
                        }
                    }

                    // Testing agents are sorted separately and appended afterwards, so they always
                    // follow the main agents. For example, an agent jar with order 5 still comes
                    // before a testing agent jar with order -1.
                    var agentJars = getAgentJars(agentConf, classpath)
                    if (isTestTask()) {
                        agentJars += getAgentJars(testingAgentConf)
                    }
                    // The JVM starts agents in command-line order, so this list order decides
                    // which agent's premain runs first.
                    agentJars.forEach {
                        jvmArgs("-javaagent:" + it.path)
                    }
                }
            }

            project.withPlugin("application") {
                project.afterEvaluateOrdered(order = Int.MAX_VALUE) {
                    // Here the scanned classpath is runtimeClasspath, not a task classpath. It is
                    // null when auto-append is off, which leaves only the explicitly declared
                    // agents.
                    val agentJars = getAgentJars(agentConf, agentOptions.autoAppendAgentsFromClasspath.let {
                        when (it) {
                            true -> project.configurations["runtimeClasspath"]
                            else -> null
                        }
                    })

                    // Jars are copied flat into lib because the patched scripts refer to each
                    // agent only by file name under APP_HOME/lib.
                    project[DistributionContainer::class.java]["main"].contents {
                        it.with(project.copySpec().apply {
                            into("lib")
                            agentJars.forEach { from(it) }
                        })
                    }

                    project.tasks.configure(CreateStartScripts::class.java) {
                        // Runs after the task has written the scripts, so the text edits apply to
                        // the generated files.
                        doLastOrdered {
                            windowsScript.run {
                                var script = readText(Charset.defaultCharset())
                                // Fails the build if the Windows launch line is missing, instead
                                // of producing a script that silently starts without agents.
                                if (!script.contains("\"%JAVA_EXE%\" %DEFAULT_JVM_OPTS%")) throw IllegalStateException("$windowsScript do not contains '\"%JAVA_EXE%\" %DEFAULT_JVM_OPTS%'")
                                // For a jar named a.jar this yields
                                // "-javaagent:%APP_HOME%\lib\a.jar", inserted between the java
                                // executable and DEFAULT_JVM_OPTS.
                                val agentsOpts = agentJars.map { "\"-javaagent:%APP_HOME%\\lib\\${it.name}\"" }.joinToString(" ")
                                script = script.replace(
                                    "\"%JAVA_EXE%\" %DEFAULT_JVM_OPTS%",
                                    "\"%JAVA_EXE%\" $agentsOpts %DEFAULT_JVM_OPTS%"
                                )
                                writeText(script, Charset.defaultCharset())
                            }
                            unixScript.run {
                                var script = readText(Charset.defaultCharset())
                                if (!script.contains("exec \"\$JAVACMD\"")) throw IllegalStateException("$unixScript do not contains 'exec \"\$JAVACMD\"'")
                                // The agent options are placed right after the java command, ahead
                                // of every other argument on the exec line.
                                val agentsOpts = agentJars.map { "\"-javaagent:\$APP_HOME/lib/${it.name}\"" }.joinToString(" ")
                                script = script.replace(
                                    "exec \"\$JAVACMD\"",
                                    "exec \"\$JAVACMD\" $agentsOpts"
                                )
                                writeText(script, Charset.defaultCharset())
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Every jar in files is kept. A jar from additionalFiles is kept only if its manifest declares
     * X-Agent-Auto true. The result is sorted by X-Agent-Order.
     */
    internal fun getAgentJars(
        files: FileCollection,
        additionalFiles: FileCollection? = null
    ): List<File> {
        // Keyed by file, so a jar found in both sets appears once, with the order from the last
        // write.
        val agentFileOrders: MutableMap<File, Int> = mutableMapOf()

        files.forEach { file ->
            val manifest = ArtifactsCache[file].manifestMainAttributes
            // A missing or non-numeric X-Agent-Order counts as 0.
            agentFileOrders[file] = manifest[AGENT_ORDER_MANIFEST_ATTRIBUTE_NAME]?.toIntOrNull() ?: 0
        }

        val resolvableAdditionalFiles = when {
            // Resolves a copy, so the original configuration, such as runtimeClasspath, is not
            // resolved by this lookup.
            additionalFiles is Configuration -> additionalFiles.copyRecursive()
            else -> additionalFiles
        }
        resolvableAdditionalFiles?.forEach { file ->
            val manifest = ArtifactsCache[file].manifestMainAttributes
            // toBoolean accepts "true" in any letter case; any other value, or no attribute,
            // excludes the jar.
            if (manifest[AGENT_AUTO_MANIFEST_ATTRIBUTE_NAME]?.toBoolean() == true) {
                agentFileOrders[file] = manifest[AGENT_ORDER_MANIFEST_ATTRIBUTE_NAME]?.toIntOrNull() ?: 0
            }
        }

        // The sort is stable over insertion order, so with orders a=0, b=-1, c=0 the result is b,
        // a, c.
        return agentFileOrders.keys.toList().sortedBy { agentFileOrders[it] }
    }
    
}
