/*
 * Maps each role to its wire string and display text, and parses wire strings back into roles.
 */
package online.selvovel.codestaff.core

/** The two ways a user uses CodeStaff. */
enum class Role(val wire: String) {
    EMPLOYER("employer"),
    CONTRACTOR("contractor");

    val title: String
        get() = if (this == EMPLOYER) "I'm hiring" else "I'm looking for work"

    val blurb: String
        get() = if (this == EMPLOYER) "Post jobs and hire developers."
        else "Browse jobs and apply for work."

    companion object {
        /**
         * Null, unknown or wrong-case strings all yield CONTRACTOR instead of failing.
         */
        fun from(raw: String?): Role = values().firstOrNull { it.wire == raw } ?: CONTRACTOR
    }
}
