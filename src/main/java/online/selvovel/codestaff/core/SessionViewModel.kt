/*
 * Holds the session state the UI observes: on creation it reads the saved token, asks the API for
 * the current user, and moves phase from LAUNCHING to READY or SIGNED_OUT. After that, sign-in
 * results, profile completion, profile edits and sign-out update the token, user and phase
 * together. The token is kept in memory and also persisted through TokenStore.
 */
package online.selvovel.codestaff.core

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SessionViewModel(app: Application) : AndroidViewModel(app) {
    private val store = TokenStore(app)

    private val _phase = MutableStateFlow(Phase.LAUNCHING)
    val phase: StateFlow<Phase> = _phase.asStateFlow()

    private val _user = MutableStateFlow<ApiUser?>(null)
    val user: StateFlow<ApiUser?> = _user.asStateFlow()

    var token: String? = null
        private set

    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    init {
        restore()
    }

    private fun restore() {
        val saved = store.token
        if (saved == null) {
            _phase.value = Phase.SIGNED_OUT
            return
        }
        token = saved
        // Phase stays LAUNCHING until this request finishes; on a non-unauthorized error, READY is
        // reached while user is still null.
        viewModelScope.launch {
            try {
                val element = ApiClient.send("me", "GET", null, saved)
                _user.value = ApiClient.json.decodeFromJsonElement(ApiUser.serializer(), element)
                _phase.value = Phase.READY
            } catch (e: ApiException) {
                if (e.code == "unauthorized") {
                    store.token = null
                    token = null
                    _phase.value = Phase.SIGNED_OUT
                } else {
                    // Any other API error keeps the saved token.
                    _phase.value = Phase.READY
                }
            }
        }
    }

    fun authenticated(newToken: String, newUser: ApiUser, isNewAccount: Boolean) {
        store.token = newToken
        token = newToken
        _user.value = newUser
        // An existing account skips onboarding only if this device recorded that it finished,
        // while a new account always goes to COMPLETING_PROFILE.
        _phase.value =
            if (!isNewAccount && store.profileCompleted(newUser.publicId)) Phase.READY
            else Phase.COMPLETING_PROFILE
    }

    fun finishedProfile() {
        // With no current user, nothing is recorded, but phase still becomes READY.
        _user.value?.let { store.setProfileCompleted(it.publicId) }
        _phase.value = Phase.READY
    }

    /**
     * Profile carries no admin flag, so isAdmin is copied from the current user, or left null if
     * there is none.
     */
    fun apply(profile: Profile) {
        _user.value = ApiUser(
            profile.publicId,
            profile.name,
            profile.email,
            profile.role,
            profile.headline,
            _user.value?.isAdmin
        )
    }

    fun signOut() {
        store.token = null
        token = null
        _user.value = null
        _phase.value = Phase.SIGNED_OUT
    }
}
