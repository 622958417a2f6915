package my.silentmode.pentana.core

import android.content.Context
import my.silentmode.pentana.shared.TokenStore

/** The API token, kept in SharedPreferences so that it survives a restart. */
class PrefsTokenStore(context: Context) : TokenStore {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    override fun save(token: String) = prefs.edit().putString("token", token).apply()
    override fun get(): String? = prefs.getString("token", null)
    override fun clear() = prefs.edit().remove("token").apply()
}

/** The update check runs at most once a day. */
class UpdateCheckSchedule(context: Context, private val now: () -> Long = System::currentTimeMillis) {
    private val prefs = context.getSharedPreferences("update_check", Context.MODE_PRIVATE)
    fun isDue(): Boolean = now() - prefs.getLong("checked_at", 0L) >= 24 * 60 * 60 * 1000L
    fun markChecked() = prefs.edit().putLong("checked_at", now()).apply()
}
