package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Generated
@RelocatedClass
@SuppressFBWarnings
internal object JavaLangClassGetCompatibleMethodClosure2x1 : (Class<*>) -> String {
    override fun invoke(it: Class<*>): String = it.name
}
