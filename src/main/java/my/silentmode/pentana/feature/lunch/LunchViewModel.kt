package my.silentmode.pentana.feature.lunch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import my.silentmode.pentana.shared.ApiException
import my.silentmode.pentana.shared.LunchRepository
import my.silentmode.pentana.shared.model.LunchDto

/** The lunches (null until the first load) and the last error. */
class LunchViewModel(private val repo: LunchRepository) : ViewModel() {
    private val _lunches = MutableStateFlow<List<LunchDto>?>(null)
    val lunches: StateFlow<List<LunchDto>?> = _lunches.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { load() }

    fun load() {
        launchCatching("Couldn't load the lunches. Please try again.") { _lunches.value = repo.lunches() }
    }

    /** Votes for [lunchOptionId] (null: not attending) and puts the server's answer in the list. */
    fun respond(lunchId: Long, lunchOptionId: Long?) {
        launchCatching("Couldn't save your vote. Please try again.") {
            val updated = repo.respond(lunchId, lunchOptionId)
            _lunches.value = _lunches.value?.map { if (it.id == updated.id) updated else it }
        }
    }

    private fun launchCatching(message: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                _error.value = null
            } catch (e: CancellationException) { throw e }
              catch (e: ApiException) { _error.value = e.message ?: message }
              catch (e: Exception) { _error.value = message }
        }
    }
}
