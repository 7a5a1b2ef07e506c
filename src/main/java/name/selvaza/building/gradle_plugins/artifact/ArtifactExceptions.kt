/*
 * Both extend IOException, so callers catching IOException also get them.
 */
package name.selvaza.building.gradle_plugins.artifact

import java.io.IOException

class ArtifactFileNotFoundException(message: String) : IOException(message)

class ArtifactEntryNotFoundException(message: String) : IOException(message)
