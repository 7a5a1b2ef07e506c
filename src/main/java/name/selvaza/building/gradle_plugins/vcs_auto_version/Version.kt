/*
 * Models a version as a major number, an optional minor and patch, and an optional text suffix. It
 * parses text shaped like major[.minor][.patch][-suffix] with a regex built from the two
 * delimiters and prints it back in the same shape. The constructor checks every instance, so each
 * with and increment method builds a new Version; the with methods return the same object when the
 * value is unchanged. Ordering compares major, minor, patch and suffix in turn, with missing parts
 * first.
 */
package name.selvaza.building.gradle_plugins.vcs_auto_version

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.regex.Pattern

/**
 * PATTERN and stringValue both use these delimiters, so parsing and printing agree on the
 * separators.
 */
private const val MAIN_DELIM = '.'
private const val SUFFIX_DELIM = '-'

/**
 * Minor is tried before patch, so patch is only set when minor is, and the suffix takes everything
 * after the first '-' that follows the numbers. For example, "1.2.3-rc.1" gives 1, 2, 3 and
 * "rc.1".
 */
private val PATTERN: Pattern = run {
    val builder = StringBuilder()
    builder.append('^')

    builder.append("(?<major>\\d+)")
    builder.append('(' + MAIN_DELIM.escapeRegex() + "(?<minor>\\d+))?")
    builder.append('(' + MAIN_DELIM.escapeRegex() + "(?<patch>\\d+))?")
    builder.append('(' + SUFFIX_DELIM.escapeRegex() + "(?<suffix>.+))?")

    builder.append('$')
    Pattern.compile(builder.toString())
}

// Prefixes characters that have a special meaning in regular expressions with a backslash
private fun Char.escapeRegex(): String = when (this) {
    '\\', '^', '$', '{', '}', '[', ']', '(', ')', '.', '*', '+', '?', '|', '<', '>', '-', '&' -> "\\" + this
    else -> this.toString()
}

/**
 * Two nulls count as equal, and null sorts before any value.
 */
private fun <T : Comparable<T>> compareNullsFirst(obj1: T?, obj2: T?): Int {
    return if (obj1 == obj2) {
        0
    } else if (obj1 == null) {
        -1
    } else if (obj2 == null) {
        1
    } else {
        obj1.compareTo(obj2)
    }
}

/**
 * Treats a missing number as 0, so null + 1 gives 1; the increment and patch methods rely on this.
 */
private operator fun Int?.plus(increment: Int): Int = if (this == null) increment else this + increment


data class Version(

    val major: Int = 0,
    val minor: Int? = null,
    val patch: Int? = null,
    val suffix: String? = null

) : Comparable<Version> {

    /**
     * Every with and increment method goes through the constructor, so no negative number or empty
     * suffix can be produced.
     */
    init {
        major >= 0 || throw IllegalArgumentException("major < 0")
        minor == null || minor >= 0 || throw IllegalArgumentException("minor < 0")
        patch == null || patch >= 0 || throw IllegalArgumentException("patch < 0")
        suffix == null || suffix.isNotEmpty() || throw IllegalArgumentException("suffix is empty")
    }


    /**
     * Built once per instance. A patch without a minor prints a 0 minor, so Version(1, patch = 3)
     * prints "1.0.3".
     */
    private val stringValue: String = buildString {
        append(major)
        if (minor != null) {
            append(MAIN_DELIM).append(minor)
        } else if (patch != null) {
            append(MAIN_DELIM).append(0)
        }
        if (patch != null) {
            append(MAIN_DELIM).append(patch)
        }
        if (suffix != null) {
            append(SUFFIX_DELIM).append(suffix)
        }
    }


    fun withMajor(major: Int): Version {
        if (this.major == major) return this
        return Version(major, minor, patch, suffix)
    }

    /**
     * Minor, patch and suffix are kept, not reset, so 1.2.3 becomes 2.2.3.
     */
    fun incrementMajor(increment: Int = 1): Version {
        increment >= 0 || throw IllegalArgumentException("increment < 0")
        return Version(
            major = this.major + increment,
            minor = minor,
            patch = patch,
            suffix = suffix
        )
    }


    val hasMinor get() = minor != null
    fun withMinor(minor: Int?): Version {
        if (this.minor == minor) return this
        return Version(major, minor, patch, suffix)
    }

    /**
     * A missing minor counts as 0, so Version(1) becomes 1.1.
     */
    fun incrementMinor(increment: Int = 1): Version {
        increment >= 0 || throw IllegalArgumentException("increment < 0")
        return Version(
            major = major,
            minor = this.minor + increment,
            patch = patch,
            suffix = suffix
        )
    }


    val hasPatch get() = patch != null
    fun withPatch(patch: Int?): Version {
        if (this.patch == patch) return this

        // A patch number requires a minor number, so a missing minor becomes 0
        var minor = this.minor
        if (patch != null) {
            // This uses the nullable plus above, so null becomes 0 and an existing number is left
            // unchanged.
            minor += 0
        }

        return Version(
            major = major,
            minor = minor,
            patch = patch,
            suffix = suffix
        )
    }

    /**
     * Both the missing minor and the missing patch start at 0, so Version(1) becomes 1.0.1.
     */
    fun incrementPatch(increment: Int = 1): Version {
        increment >= 0 || throw IllegalArgumentException("increment < 0")
        return Version(
            major = major,
            minor = this.minor + 0,
            patch = this.patch + increment,
            suffix = suffix
        )
    }


    val hasSuffix get() = suffix != null
    fun withSuffix(suffix: String?): Version {
        if (this.suffix == suffix) return this
        return Version(major, minor, patch, suffix)
    }


    /**
     * Fewer parts sort lower, so 1 < 1.0 < 1.0.0, and a version without a suffix comes before one
     * with a suffix. Suffixes compare as strings, so "rc10" sorts before "rc9".
     */
    override operator fun compareTo(other: Version): Int {
        var result = this.major.compareTo(other.major)
        if (result == 0) result = compareNullsFirst(this.minor, other.minor)
        if (result == 0) result = compareNullsFirst(this.patch, other.patch)
        if (result == 0) result = compareNullsFirst(this.suffix, other.suffix)
        return result
    }

    override fun toString() = stringValue


    companion object {

        fun parse(string: String): Version {
            val matcher = PATTERN.matcher(string)
            matcher.matches() || throw IllegalArgumentException("""version string '$string' isn't matched /$PATTERN/""")
            return Version(
                major = matcher.group("major")!!.toInt(),
                minor = matcher.group("minor")?.toInt(),
                patch = matcher.group("patch")?.toInt(),
                suffix = matcher.group("suffix")

            )
        }

        @Suppress("TooGenericExceptionCaught")
        fun parseOrNull(string: String): Version? = try {
            // Both the mismatch error and a toInt overflow end up here as null.
            parse(string)
        } catch (ignored: Exception) {
            null
        }

        /**
         * The date and time, taken in the system time zone, as a UTC version: major is yyyyMMdd,
         * minor is HHmmss; for example, 2026-12-24T07:37:22Z gives 20261224.73722.
         */
        fun ofLocalDateTime(dateTime: LocalDateTime): Version {
            val utc = dateTime.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
            return Version(
                major = utc.year * 10000 + utc.monthValue * 100 + utc.dayOfMonth,
                minor = utc.hour * 10000 + utc.minute * 100 + utc.second
            )
        }

    }

}
