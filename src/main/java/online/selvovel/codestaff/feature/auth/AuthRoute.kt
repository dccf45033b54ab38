package online.selvovel.codestaff.feature.auth

/** Auth screens that only exist inside the app. */
enum class AuthRoute { WELCOME, SIGN_UP, LOG_IN }
