/*
 * Extension members on reflected methods. Most read one modifier flag each. The questions about
 * overriding, the method hierarchy and which method overrides which are handed to HierarchyUtils,
 * so their exact rules live there.
 */
@file:ApiStatus.Internal
@file:Generated
@file:RelocatedClass
@file:SuppressFBWarnings
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.reflection.HierarchyUtils
import name.selvaza.gradle_plugins.dsl.internal.Generated
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass
import org.jetbrains.annotations.ApiStatus

val Method.isStatic: Boolean
    get() = Modifier.isStatic(modifiers)

val Method.isFinal: Boolean
    get() = Modifier.isFinal(modifiers)

val Method.isSynchronized: Boolean
    get() = Modifier.isSynchronized(modifiers)

val Method.isNative: Boolean
    get() = Modifier.isNative(modifiers)

val Method.isAbstract: Boolean
    get() = Modifier.isAbstract(modifiers)

val Method.isStrict: Boolean
    get() = Modifier.isStrict(modifiers)

val Method.canBeOverridden: Boolean
    get() = HierarchyUtils.canBeOverridden(this)

/**
 * A parameter counts as generic when its declared type is not a plain Class: List<String> reflects
 * as a ParameterizedType and T as a TypeVariable, so either one makes this true. A method with no
 * parameters gives false.
 */
val Method.hasGenericParameters: Boolean
    get() = genericParameterTypes.any { it !is Class<*> }

val Method.hierarchy: List<Method>
    get() = HierarchyUtils.getHierarchy(this)

/**
 * The receiver is passed first and the argument second, so the receiver is the method that may be
 * overridden and the argument is the candidate override.
 */
fun Method.isOverriddenBy(other: Method): Boolean =
    HierarchyUtils.isOverriddenBy(this, other)
