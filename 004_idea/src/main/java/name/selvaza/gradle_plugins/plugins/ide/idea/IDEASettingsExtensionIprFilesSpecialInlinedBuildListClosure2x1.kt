/*
 * Exposes a mutable list of files as a ListBuilder, with each query and change forwarded to the
 * wrapped list.
 */
package name.selvaza.gradle_plugins.plugins.ide.idea

import java.io.File

import name.selvaza.ListBuilder

/**
 * The list is kept by reference, so the caller sees every add and clear made through this builder.
 */
class IDEASettingsExtensionIprFilesSpecialInlinedBuildListClosure2x1(private val list: MutableList<File>) : ListBuilder<File> {
    override val isEmpty get() = list.isEmpty()
    override operator fun contains(element: File) = list.contains(element)
    override fun add(element: File) = list.add(element)
    override fun clear() = list.clear()
}
