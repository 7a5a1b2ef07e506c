/*
 * Writes the package, import and member-import header lines of Kotlin source files to a Writer,
 * ending each with a newline. Subclasses supply the rest of the generated content.
 */
package name.selvaza.building.gradle_plugins.generate_sources.kotlin

import name.selvaza.building.gradle_plugins.generate_sources.BaseSourceGenerator

import java.io.IOException
import java.io.Writer

abstract class KotlinSourceGenerator : BaseSourceGenerator {

    constructor() : super()

    constructor(packageName: String, fileName: String) : super(packageName, fileName)

    override fun Writer.writePackage() {
        // When the package name is empty, no package line is written.
        if (packageName.isNotEmpty()) {
            append("package ").append(packageName).append("\n")
        }
    }

    @Throws(IOException::class)
    override fun Writer.writeImport(canonicalClassName: String) {
        append("import ").append(canonicalClassName).append("\n")
    }

    @Throws(IOException::class)
    override fun Writer.writeStaticImport(canonicalClassName: String, member: String) {
        // Kotlin has no static import, so a member is imported by its qualified name, e.g. import
        // Foo.BAR.
        this
            .append("import ").append(canonicalClassName).append('.').append(member)
            .append("\n")
    }

}
