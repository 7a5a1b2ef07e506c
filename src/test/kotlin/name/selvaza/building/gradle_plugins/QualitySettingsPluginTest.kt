package name.selvaza.building.gradle_plugins

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QualitySettingsPluginTest {

    // The plugin's classes must see the quality plugin's: both come from the buildscript classpath
    private fun qualityBuild(vararg files: Pair<String, String>) = GradleBuild(
        """
        buildscript {
            repositories { mavenCentral() }
            dependencies {
                classpath 'ru.vyarus:gradle-quality-plugin:3.4.0'
                ${GradleBuild.classpathDependency}
            }
        }
        repositories { mavenCentral() }
        apply plugin: 'java'
        apply plugin: 'checkstyle'
        apply plugin: 'pmd'
        apply plugin: 'findbugs'
        apply plugin: 'ru.vyarus.quality'
        apply plugin: 'name.selvaza.quality-settings'
        sourceCompatibility = targetCompatibility = 1.8
        sourceSets.main.java.srcDir 'build/generated'
        """,
        // The checkstyle config comes from the root project's gradle/config
        "gradle/config/checkstyle/checkstyle.xml" to """
            <?xml version="1.0"?>
            <!DOCTYPE module PUBLIC "-//Checkstyle//DTD Checkstyle Configuration 1.3//EN" "https://checkstyle.org/dtds/configuration_1_3.dtd">
            <module name="Checker"><module name="TreeWalker"><module name="EmptyCatchBlock"/></module></module>
            """,
        // Sources under the build directory are left out of the checks
        "build/generated/a/Generated.java" to "package a; public class Generated { void f() { try { } catch (Exception e) { } } }",
        *files
    )

    /**
     * The class is final, has a private constructor, Javadoc on the class and method, and final
     * parameters. The first test relies on it drawing no report from any of the three tools.
     */
    private val cleanSource = "src/main/java/a/Clean.java" to """
        package a;

        /**
         * Adds.
         */
        public final class Clean {

            private Clean() {
            }

            /**
             * Adds two numbers.
             *
             * @param a first
             * @param b second
             * @return the sum
             */
            public static int add(final int a, final int b) {
                return a + b;
            }
        }
        """

    @Test
    fun `QualitySettingsPlugin runs the checks on a clean source without reports`() {
        val output = qualityBuild(cleanSource).run("check").output
        // Each task name in the output shows that the check actually ran.
        listOf(":checkstyleMain", ":pmdMain", ":findbugsMain").forEach { assertTrue(output.contains(it), output) }
        // This phrase starts every tool's violation report, so its absence means none of them
        // found anything.
        assertFalse(output.contains("violations were found"), output)
    }

    @Test
    fun `QualitySettingsPlugin reports violations without failing the build`() {
        // Bad has a public field, compares strings with ==, and swallows an exception in an empty
        // catch.
        val output = qualityBuild(
            cleanSource,
            "src/main/java/a/Bad.java" to """
                package a;

                public class Bad {
                    public String name;
                    public boolean same(String other) {
                        try { return name == other; } catch (Exception e) { }
                        return false;
                    }
                }
                """
        ).run("check").output
        assertTrue(output.contains("1 Checkstyle rule violations were found"), output)
        // The PMD and FindBugs counts are not pinned, only that a report appears. run() rather
        // than fail() already proves the build did not fail.
        assertTrue(output.contains("PMD rule violations were found"), output)
        assertTrue(output.contains("FindBugs rule violations were found"), output)
    }

}
