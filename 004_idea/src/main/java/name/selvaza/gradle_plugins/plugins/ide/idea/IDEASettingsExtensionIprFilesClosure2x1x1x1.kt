/*
 * Accepts a file only when the text after the last dot in its name is exactly "ipr", so "IPR" is
 * rejected.
 */
package name.selvaza.gradle_plugins.plugins.ide.idea

import java.io.File
import java.io.FileFilter

internal object IDEASettingsExtensionIprFilesClosure2x1x1x1 : FileFilter {
    override fun accept(file: File): Boolean = file.extension == "ipr"
}
