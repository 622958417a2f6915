package my.silentmode.pentana.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import my.silentmode.pentana.core.UpdateCheckSchedule
import my.silentmode.pentana.shared.AppUpdateRepository
import my.silentmode.pentana.shared.model.AndroidReleaseDto

/**
 * Drives the in-app update banner.
 *
 * Asks the repository for a newer release when the schedule says a check is due
 * and exposes it as [availableUpdate]. Any error while fetching surfaces as
 * "no banner".
 */
class UpdateViewModel(
    private val appUpdates: AppUpdateRepository,
    private val schedule: UpdateCheckSchedule,
    private val installedVersionCode: Int,
) : ViewModel() {

    private val _availableUpdate = MutableStateFlow<AndroidReleaseDto?>(null)
    val availableUpdate: StateFlow<AndroidReleaseDto?> = _availableUpdate.asStateFlow()

    private var checked = false

    /** Runs the update check at most once per view model, and only when the schedule says it is due. */
    fun checkIfDue() {
        if (checked || !schedule.isDue()) return
        // Set before launching so repeated calls during a fetch start no second one. It stays set
        // after a failure, so there is no retry until a new view model.
        checked = true
        viewModelScope.launch {
            try {
                _availableUpdate.value = appUpdates.availableUpdate(installedVersionCode)
                // Reached only after a successful fetch.
                schedule.markChecked()
            } catch (e: CancellationException) {
                // Must come before the generic catch, or cancelling the view model's scope would
                // be swallowed as an ordinary failure.
                throw e
            } catch (_: Exception) {
                // Failure is ignored; the schedule is not marked as checked.
            }
        }
    }

    fun dismiss() {
        // The banner stays hidden because checked is never reset.
        _availableUpdate.value = null
    }
}
