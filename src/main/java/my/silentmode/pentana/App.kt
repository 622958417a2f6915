package my.silentmode.pentana

import android.app.Application
import my.silentmode.pentana.core.AppContainer

/** The API base URL comes from this system property when it is set, else from BuildConfig. */
const val API_BASE_URL_PROPERTY = "pentana.apiBaseUrl"

class App : Application() {
    /** Created on first use, once per process. */
    val container: AppContainer by lazy {
        AppContainer(this, System.getProperty(API_BASE_URL_PROPERTY) ?: BuildConfig.API_BASE_URL)
    }
}
