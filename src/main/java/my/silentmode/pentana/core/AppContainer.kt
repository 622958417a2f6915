package my.silentmode.pentana.core

import android.content.Context
import my.silentmode.pentana.shared.ApiClient
import my.silentmode.pentana.shared.AppUpdateRepository
import my.silentmode.pentana.shared.AuthRepository
import my.silentmode.pentana.shared.BillsRepository
import my.silentmode.pentana.shared.DashboardRepository
import my.silentmode.pentana.shared.LunchRepository
import my.silentmode.pentana.shared.NotificationsRepository
import my.silentmode.pentana.shared.SupportRepository

/** The process-wide repositories, all on one [ApiClient]. */
class AppContainer(context: Context, baseUrl: String) {
    val api = ApiClient(baseUrl, PrefsTokenStore(context))
    val auth = AuthRepository(api)
    val notifications = NotificationsRepository(api)
    val appUpdates = AppUpdateRepository(api)
    val updateSchedule = UpdateCheckSchedule(context)
    val dashboard = DashboardRepository(api)
    val bills = BillsRepository(api)
    val support = SupportRepository(api)
    val lunches = LunchRepository(api)
}
