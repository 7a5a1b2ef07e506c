/*
 * Collects named jar entries as raw bytes, encoding text entries first.
 */
package name.selvaza.gradle_plugins.testing.dsl

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

@MavenRepositoryDslMarker
class TestMavenJar internal constructor() {
    /**
     * Keyed by entry name, so adding the same name again overwrites its content.
     */
    internal val entries: MutableMap<String, ByteArray> = mutableMapOf()

    fun binary(name: String, content: ByteArray) = apply {
        entries[name] = content
    }

    fun text(name: String, content: String, charset: Charset = StandardCharsets.UTF_8) = apply {
        binary(name, content.toByteArray(charset))
    }
}
