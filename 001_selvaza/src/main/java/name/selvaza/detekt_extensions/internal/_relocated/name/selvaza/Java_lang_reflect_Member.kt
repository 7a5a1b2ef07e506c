/*
 * Extension properties that report a reflected member's access level by testing its modifier bits
 * with java.lang.reflect.Modifier.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.lang.reflect.Member
import java.lang.reflect.Modifier
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

val Member.isPublic: Boolean
    get() = Modifier.isPublic(modifiers)

val Member.isProtected: Boolean
    get() = Modifier.isProtected(modifiers)

/**
 * Package-private has no modifier bit of its own, so it is derived as the absence of all three
 * access bits; a member whose only modifier is STATIC, for example, counts as package-private.
 */
val Member.isPackagePrivate: Boolean
    get() = !Modifier.isPublic(modifiers) && !Modifier.isProtected(modifiers) && !Modifier.isPrivate(modifiers)

val Member.isPrivate: Boolean
    get() = Modifier.isPrivate(modifiers)
