/*
 * Copies classes from two Gradle configurations into the classes directory under `basePackage`,
 * then rewrites every class file there to refer to the relocated names. `extractAll` copies each
 * class of the first configuration outright. `extractUsed` walks the existing class files with a
 * discovering remapper and pulls in, transitively, only the classes of the second configuration
 * that are actually referenced. `remapClasses` then rewrites references across the whole
 * directory. All three steps share `remappedClassNamesMutable`, so `doRelocateClasses` must run
 * them in this order.
 */
package name.selvaza.building.gradle_plugins.classes_relocation

import java.io.File
import java.util.ArrayDeque
import java.util.Queue

import name.selvaza.building.gradle_plugins.artifact.Artifact
import name.selvaza.building.gradle_plugins.artifact.CachedArtifactsCollection
import name.selvaza.building.gradle_plugins.artifact.HasEntries
import name.selvaza.building.gradle_plugins.dsl.createParentDirectories
import name.selvaza.building.gradle_plugins.utils.ASM_API
import name.selvaza.building.gradle_plugins.utils.classToResourcePath
import name.selvaza.building.gradle_plugins.utils.forEachClassFile

import org.gradle.api.artifacts.Configuration
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ClassesRelocator(
    private val classesDir: File,
    private val basePackage: String,
    private val relocateAllConf: Configuration,
    private val relocateUsedConf: Configuration
) {

    /**
     * Dotted original name to dotted relocated name, e.g. "a.B" to "x.a.B" for basePackage "x";
     * filled by both extraction steps and read by the final remap.
     */
    private val remappedClassNamesMutable: MutableMap<String, String> = mutableMapOf()

    /**
     * Exposes the same backing map without a copy, so its contents are complete only after
     * `doRelocateClasses`.
     */
    val remappedClassNames: Map<String, String>
        get() = remappedClassNamesMutable

    fun doRelocateClasses() {
        // Running this first means classes already taken by `extractUsed` come back non-null from
        // `put`, so they are not extracted twice.
        extractAll()
        extractUsed()
        // Runs last so that every class file, including extracted ones, points at relocated names.
        remapClasses()
    }

    ////////////
    // Extract

    private fun extractAll() {
        val resolvedArtifactFiles = relocateAllConf.resolve()
        if (resolvedArtifactFiles.isEmpty()) {
            return
        }
        logger.info("Extracting all classes from {}", resolvedArtifactFiles.map { it.name })

        val outputArtifact = Artifact(classesDir)
        val artifacts = CachedArtifactsCollection(resolvedArtifactFiles)
        for (className in artifacts.classNames) {
            // A name already present in classesDir is skipped and never mapped, so references to
            // it stay unchanged.
            if (outputArtifact.classNames.contains(className)) {
                logger.error("Already exists in sources {} - do not extract", className)
                continue
            }
            logger.debug("Extracting {}", className)
            // Copies the class without rewriting its references; the final `remapClasses` pass
            // over classesDir handles them.
            remappedClassNamesMutable.computeIfAbsent(className) { extractClass(artifacts, className) }
        }
    }

    private fun extractUsed() {
        val resolvedArtifactFiles = relocateUsedConf.resolve()
        if (resolvedArtifactFiles.isEmpty()) {
            return
        }
        logger.info("Extracting used only classes from {}", resolvedArtifactFiles.map { it.name })

        val artifacts = CachedArtifactsCollection(resolvedArtifactFiles)
        val outputArtifact = Artifact(classesDir)

        // Guards the queue, since `map` is called many times for the same name.
        val extractedClasses: LinkedHashSet<String> = linkedSetOf()
        val classesToExtract: Queue<String> = ArrayDeque()

        val remapper: Remapper = object : Remapper() {
            override fun map(internalClassName: String): String? {
                val className = internalClassName.replace('/', '.')
                // Only names from this configuration that are absent from classesDir are
                // relocated; everything else gets null.
                if (className in artifacts.classNames) {
                    if (className !in outputArtifact.classNames) {
                        val resultClassName = "$basePackage.$className"
                        if (extractedClasses.add(className)) {
                            if (remappedClassNamesMutable.put(className, resultClassName) == null) {
                                logger.debug("Extracting {}", className)
                                classesToExtract.add(className)
                            } else {
                                logger.debug("Already relocated {} - do not extract", className)
                            }
                        }
                        // Returns the internal form, e.g. "a.b.C" with basePackage "x" becomes
                        // "x/a/b/C".
                        return resultClassName.replace('.', '/')
                    } else {
                        logger.error("Already exists in sources {} - do not extract", className)
                    }
                }
                return null
            }
        }
        // This pass rewrites the existing classes and also queues their direct references.
        remapClasses(remapper)

        // Each extracted class goes through the same remapper, so its references queue further
        // classes. The loop ends once no new name is added, which yields the transitive closure.
        while (true) {
            val classToExtract = classesToExtract.poll() ?: break
            logger.debug("Processing {}", classToExtract)
            extractClass(artifacts, classToExtract, remapper)
        }
    }

    private fun remapClasses() {
        // An empty map means no reference can change, so the directory pass is skipped.
        if (remappedClassNamesMutable.isEmpty()) {
            return
        }
        remapClasses(object : Remapper() {
            override fun map(internalClassName: String): String? {
                val className = internalClassName.replace('/', '.')
                // Names not in the map yield null.
                return remappedClassNamesMutable[className]?.replace('.', '/')
            }
        })
    }

    private fun extractClass(
        entries: HasEntries,
        className: String,
        remapper: Remapper? = null
    ): String {
        val resultClassName = "$basePackage.$className"
        val resultFile = File(classesDir, classToResourcePath(resultClassName))

        // With flag 0 the writer recomputes neither frames nor max stack sizes. The chain runs
        // reader, optional `ClassRemapper`, `RelocatedClassesTransformer`,
        // `DoNotProcessAnnotationAdder`, then writer.
        val classWriter = ClassWriter(0)
        val relocClassesTransformer = RelocatedClassesTransformer(
            DoNotProcessAnnotationAdder(classWriter)
        )

        val classVisitor: ClassVisitor = if (remapper == null) {
            relocClassesTransformer
        } else {
            ClassRemapper(relocClassesTransformer, remapper)
        }

        entries.openStreamForClass(className).use {
            ClassReader(it.readBytes())
                .accept(classVisitor, 0)
        }
        resultFile
            .createParentDirectories()
            .writeBytes(classWriter.toByteArray())

        return resultClassName
    }

    //////////
    // Remap

    private fun remapClasses(remapper: Remapper) {
        // Each class file is overwritten in place. The logging visitor sits ahead of the remapper,
        // so it logs the name before remapping.
        forEachClassFile(classesDir) { classFile ->
            val classWriter = ClassWriter(0)
            val classVisitor: ClassVisitor = ClassRemapper(classWriter, remapper)
            val logClassNameVisitor = object : ClassVisitor(ASM_API, classVisitor) {
                override fun visit(version: Int, access: Int, name: String?, signature: String?, superName: String?, interfaces: Array<out String>?) {
                    logger.debug("Processing {}", name?.replace('/', '.'))
                    super.visit(version, access, name, signature, superName, interfaces)
                }
            }
            ClassReader(classFile.readBytes())
                .accept(logClassNameVisitor, 0)
            classFile.writeBytes(classWriter.toByteArray())
        }
    }


    companion object {
        @JvmStatic
        private val logger: Logger = LoggerFactory.getLogger(ClassesRelocator::class.java)
    }

}
