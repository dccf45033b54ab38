package online.selvovel.codestaff.core

/** The app's top-level phase. */
enum class Phase {
    /** Startup is still running. */
    LAUNCHING,

    /** Not signed in. */
    SIGNED_OUT,

    /** Signed in, but the profile isn't filled in yet. */
    COMPLETING_PROFILE,

    /** Signed in with a complete profile. */
    READY,
}
