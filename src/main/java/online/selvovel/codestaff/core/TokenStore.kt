/*
 * Keeps the API token in encrypted preferences and per-account onboarding flags in a separate
 * private plain preferences file.
 */
package online.selvovel.codestaff.core

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Persists the API token with encryption; other flags live in plain preferences.
 */
class TokenStore(context: Context) {
    /**
     * Deterministic AES256-SIV on key names lets entries still be looked up by name, while values
     * use AES256-GCM.
     */
    private val secure: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "codestaff.secure",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Setting null removes the entry, so the getter then returns null; writes go through apply()
     * and finish asynchronously.
     */
    var token: String?
        get() = secure.getString(KEY_TOKEN, null)
        set(value) = secure.edit()
            .apply { if (value == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, value) }
            .apply()

    private val plain: SharedPreferences =
        context.getSharedPreferences("codestaff", Context.MODE_PRIVATE)

    /** Whether this account has already completed onboarding on this device. */
    fun profileCompleted(publicId: String): Boolean =
        plain.getBoolean("profileCompleted.$publicId", false)

    /**
     * Keyed per account, for example "profileCompleted.abc" for publicId abc; nothing in this
     * class ever clears the flag.
     */
    fun setProfileCompleted(publicId: String) =
        plain.edit().putBoolean("profileCompleted.$publicId", true).apply()

    private companion object {
        const val KEY_TOKEN = "apiToken"
    }
}
