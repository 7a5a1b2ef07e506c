package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.nio.file.DirectoryStream
import java.nio.file.Path
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
private class Java_nio_file_PathKtFilter(
    private val function: (Path) -> Boolean
) : DirectoryStream.Filter<Path> {
    override fun accept(entry: Path): Boolean =
        function(entry)
}
