package name.selvaza.building.gradle_plugins.generate_sources

import java.io.IOException
import java.io.Writer

/**
 * Writes one source file of [GenerateSourcesTask]: the package line, the imports, then the body.
 * An empty [packageName] puts the file in the task's output directory.
 */
abstract class BaseSourceGenerator() {

    constructor(packageName: String, fileName: String) : this() {
        this.packageName = packageName
        this.fileName = fileName
    }

    open var packageName: String = ""

    open var fileName: String = ""

    /** Canonical names of the classes to import */
    open val imports: Collection<String> get() = emptyList()

    /** Canonical class names to the members imported from them */
    open val staticImports: Collection<Pair<String, String>> get() = emptyList()

    @Throws(IOException::class)
    protected abstract fun Writer.writePackage()

    @Throws(IOException::class)
    protected abstract fun Writer.writeImport(canonicalClassName: String)

    @Throws(IOException::class)
    protected abstract fun Writer.writeStaticImport(canonicalClassName: String, member: String)

    @Throws(IOException::class)
    protected abstract fun Writer.writeBody()

    fun generate(writer: Writer) = writer.run {
        writePackage()
        imports.forEach { writeImport(it) }
        staticImports.forEach { (canonicalClassName, member) -> writeStaticImport(canonicalClassName, member) }
        writeBody()
    }

}
