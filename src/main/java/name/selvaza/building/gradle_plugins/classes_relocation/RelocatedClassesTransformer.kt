package name.selvaza.building.gradle_plugins.classes_relocation

import name.selvaza.building.gradle_plugins.utils.ASM_API

import org.objectweb.asm.ClassVisitor

/**
 * The visitor each extracted class passes through on its way to the classes directory; the
 * relocated class keeps its members as they are.
 */
internal class RelocatedClassesTransformer(
    classVisitor: ClassVisitor
) : ClassVisitor(ASM_API, classVisitor)
