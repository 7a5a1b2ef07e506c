package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
internal object JavaNioFilePathFindClosure : (Path, BasicFileAttributes) -> Boolean {
    override fun invoke(path: Path, attributes: BasicFileAttributes): Boolean = true
}
