/*
 * Predicate that accepts every directory except one named exactly ".idea"; the name check is
 * case-sensitive.
 */
package name.selvaza.gradle_plugins.plugins.ide.idea

import java.io.File

internal object IDEASettingsExtensionHasCorrespondingIDEAModuleModuleProjectDirClosure8x2 : (File) -> Boolean {
    override fun invoke(dir: File) = dir.name != ".idea"
}
