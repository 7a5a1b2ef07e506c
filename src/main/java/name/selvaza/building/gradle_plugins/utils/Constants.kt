/*
 * Fixes UTF-8 as the one charset used for text file output.
 */
package name.selvaza.building.gradle_plugins.utils

import java.nio.charset.Charset

object Constants {
    val TEXT_FILE_CHARSET: Charset = Charsets.UTF_8
}
