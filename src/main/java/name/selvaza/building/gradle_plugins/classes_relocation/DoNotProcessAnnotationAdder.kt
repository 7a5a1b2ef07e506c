/*
 * Marks each class passing through with an invisible DoNotProcess class annotation, added right
 * after the class header. It also drops any existing class or class-level type annotation with
 * that descriptor, so exactly one such class annotation remains.
 */
package name.selvaza.building.gradle_plugins.classes_relocation

import name.selvaza.building.gradle_plugins.utils.ASM_API

import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.TypePath

internal class DoNotProcessAnnotationAdder(
    classVisitor: ClassVisitor
) : ClassVisitor(ASM_API, classVisitor) {

    companion object {
        /**
         * JVM descriptor of the marker annotation.
         */
        const val DO_NOT_PROCESS_DESC = "Lname/selvaza/building/classes_processing/DoNotProcess;"
    }


    override fun visit(version: Int, access: Int, name: String?, signature: String?, superName: String?, interfaces: Array<out String>?) {
        super.visit(version, access, name, signature, superName, interfaces)
        // Calls `super` rather than its own override, so the filter below does not drop the added
        // marker; with visible false, the marker is written as invisible, and it ends at once
        // because it has no elements.
        super.visitAnnotation(DO_NOT_PROCESS_DESC, false).visitEnd()
    }

    override fun visitAnnotation(desc: String?, visible: Boolean): AnnotationVisitor? {
        // Returning null makes ASM skip this annotation entirely, removing any pre-existing copy.
        if (DO_NOT_PROCESS_DESC == desc) return null
        return super.visitAnnotation(desc, visible)
    }

    override fun visitTypeAnnotation(typeRef: Int, typePath: TypePath?, desc: String?, visible: Boolean): AnnotationVisitor? {
        if (DO_NOT_PROCESS_DESC == desc) return null
        return super.visitTypeAnnotation(typeRef, typePath, desc, visible)
    }

}
