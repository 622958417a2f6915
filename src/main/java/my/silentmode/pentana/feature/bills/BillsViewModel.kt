package my.silentmode.pentana.feature.bills

import androidx.lifecycle.ViewModel
import my.silentmode.pentana.shared.BillsRepository
import my.silentmode.pentana.shared.presentation.BillsStore

class BillsViewModel(repo: BillsRepository) : ViewModel() {
    val store = BillsStore(repo)
    override fun onCleared() = store.clear()
}
