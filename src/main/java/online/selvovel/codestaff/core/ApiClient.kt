package online.selvovel.codestaff.core

/**
 * An ApiException's own message is preferred, then any message, then a fixed fallback.
 */
fun Throwable.userMessage(): String =
    (this as? ApiException)?.message ?: message ?: "Something went wrong."
