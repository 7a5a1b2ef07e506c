/*
 * Extension helpers for the plugin DSL cover string conversion and escaping, file creation and
 * recursive deletion through NIO, Stream adapters, an array prefix test, charset detection for
 * HTTP responses, a null-tolerant close-after-use, and Properties file I/O. The helpers share no
 * state. forceCreate relies on createParentDirectories, and the Properties loader closes its
 * stream through the use defined here.
 */
package name.selvaza.building.gradle_plugins.dsl

import com.google.common.base.CaseFormat
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.file.FileAlreadyExistsException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.time.Duration
import java.util.Properties
import java.util.stream.Stream
import java.util.stream.StreamSupport
import java.util.zip.ZipException
import java.util.zip.ZipFile
import name.selvaza.building.gradle_plugins.utils.Constants
import org.apache.commons.lang3.StringEscapeUtils
import kotlin.jvm.JvmName

val DEFAULT_IO_TIMEOUT: Duration = Duration.ofSeconds(5)


/**
 * A file that is not a zip makes the ZipFile constructor throw ZipException, which gives false.
 * Other I/O errors still propagate.
 */
fun File.isZipFile() = isFile && try {
    ZipFile(this).use { it.entries() }
    true
} catch (ignore: ZipException) {
    false
}


// returns this, or the given value when this is null
fun String?.default(value: String = "") = this ?: value
/**
 * Both null and "" map to null. A whitespace-only string is returned as it is.
 */
fun String?.nullIfEmpty() = if (this == null || isEmpty()) null else this


fun String.encodeURIComponent(): String = URLEncoder.encode(this, "UTF-8")
fun String.decodeURIComponent(): String = URLDecoder.decode(this, "UTF-8")

fun String.caseFormat(from: CaseFormat, to: CaseFormat): String = from.to(to, this)


/**
 * Backslash is first in the list so that backslashes added by later replacements are not escaped
 * again. For example, "a.b" becomes "a\.b".
 */
fun String.escapeRegex(): String {
    var result = this
    "\\-[]{}()<>*+?.,^\$|#".forEach { result = result.replace("" + it, "\\" + it) }
    return result
}


fun String.escapeJava(): String = StringEscapeUtils.escapeJava(this)


fun StringBuilder.clear(): StringBuilder {
    setLength(0)
    return this
}


/**
 * postVisitDirectory runs after a directory's children, so contents are deleted before their
 * directory. A plain file is deleted through visitFile, and a missing path is left alone.
 */
fun File.forceDelete(): File {
    if (exists()) {
        Files.walkFileTree(
            absoluteFile.toPath(),
            object : SimpleFileVisitor<Path>() {
                override fun visitFile(file: Path, attrs: BasicFileAttributes) = file.run {
                    Files.deleteIfExists(this)
                    FileVisitResult.CONTINUE
                }

                override fun postVisitDirectory(dir: Path, exc: IOException?) = dir.run {
                    Files.deleteIfExists(this)
                    FileVisitResult.CONTINUE
                }
            }
        )
    }
    return this
}

fun File.createDirectories(): File {
    Files.createDirectories(absoluteFile.toPath())
    return this
}

fun File.createParentDirectories(): File {
    Files.createDirectories(absoluteFile.parentFile.toPath())
    return this
}

@Throws(IOException::class)
fun File.forceCreate(): File {
    try {
        // Parents are created first so createFile cannot fail on a missing directory. An existing
        // file is kept unchanged.
        Files.createFile(absoluteFile.createParentDirectories().toPath())
    } catch (ignore: FileAlreadyExistsException) {
        // do nothing
        // file is already created
    }

    return this
}


fun <T, R : T> Stream<T>.filterIsInstance(type: Class<R>): Stream<R> = filter(type::isInstance).map(type::cast)

/**
 * Both overloads erase to the same JVM signature (Stream, Function1), so distinct JVM names are
 * needed.
 */
@JvmName("flatMapCollection")
inline fun <T, R> Stream<T>.flatMap(crossinline mapper: (T) -> Collection<R>): Stream<R> {
    return flatMap { mapper(it).stream() }
}

@JvmName("flatMapIterable")
inline fun <T, R> Stream<T>.flatMap(crossinline mapper: (T) -> Iterable<R>): Stream<R> {
    // The false argument makes the inner stream sequential.
    return flatMap { StreamSupport.stream(mapper(it).spliterator(), false) }
}

infix fun <T> Stream<T>.concatWith(otherStream: Stream<T>): Stream<T> = Stream.concat(this, otherStream)


/**
 * An empty `other` gives true. For example, [1,2,3] starts with (1,2) but not with (1,2,3,4).
 */
fun <T> Array<T>.startsWith(vararg other: T): Boolean {
    if (this.size < other.size) return false

    other.forEachIndexed { index, elem ->
        if (this[index] != elem) return false
    }

    return true
}


val HttpURLConnection.contentCharset: Charset
    get() = contentType.run {
        if (this == null) {
            Charsets.UTF_8

        } else {
            // "text/html; charset=iso-8859-1" yields "ISO-8859-1". With no charset the name is "",
            // and Charset.forName throws an IllegalArgumentException subtype, so UTF-8 is used.
            val charsetName = this.uppercase().substringAfter("CHARSET=", "").substringBefore(';').trim()
            try {
                Charset.forName(charsetName)
            } catch (ignore: IllegalArgumentException) {
                Charsets.UTF_8
            }
        }
    }


/**
 * On an exception the receiver is closed, any close failure is attached as suppressed, and the
 * original is rethrown. Otherwise finally closes it, and a close failure there propagates. A null
 * receiver is never closed.
 */
inline fun <T : AutoCloseable?, R> T.use(block: (T) -> R): R {
    var closed = false
    try {
        return block(this)

    } catch (e: Exception) {
        closed = true
        try {
            this?.close()

        } catch (closeException: Exception) {
            e.addSuppressed(closeException)
        }
        throw e

    } finally {
        if (!closed) {
            this?.close()
        }
    }
}


fun loadProperties(file: File): Properties = Properties().apply { load(file) }

/**
 * The local `use` closes the input stream even when load throws.
 */
fun Properties.load(file: File) = FileInputStream(file).use {
    load(it)
}

@Suppress("DEPRECATION")
fun Properties.store(file: File, doStripComments: Boolean = true) {
    // Properties.store writes comment lines plus its platform line separator. Splitting on '\n'
    // and trimming removes any '\r', and lines starting with '#' and blank lines are dropped.
    var content: String = StringWriter().use { store(it, ""); it.toString() }
    if (doStripComments) {
        content = content.splitToSequence('\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith('#') }
            .joinToString("\n")
    }
    file.writeText(content, Constants.TEXT_FILE_CHARSET)
}
