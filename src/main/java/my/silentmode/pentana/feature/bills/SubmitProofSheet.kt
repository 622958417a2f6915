package my.silentmode.pentana.feature.bills

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import my.silentmode.pentana.core.PickedPhoto
import my.silentmode.pentana.feature.support.loadPhoto
import my.silentmode.pentana.shared.presentation.BillsStore
import my.silentmode.pentana.shared.presentation.ProofSubmitState
import my.silentmode.pentana.ui.appContainer
import my.silentmode.pentana.ui.components.PentButton
import my.silentmode.pentana.ui.components.PentTextField
import my.silentmode.pentana.ui.components.PhotoPickerTile

/** Sends a proof of payment: the amount paid and a photo of the receipt. */
@Composable
fun SubmitProofSheet(store: BillsStore, onDismiss: () -> Unit) {
    val submit by store.submit.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var amount by rememberSaveable { mutableStateOf("") }
    var photo by remember { mutableStateOf<PickedPhoto?>(null) }
    var photoFailed by remember { mutableStateOf(false) }
    val photoPreview = remember(photo) { photo?.preview?.asImageBitmap() }
    val scope = rememberCoroutineScope()
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch {
            val picked = loadPhoto(context, uri)
            if (picked != null) photo = picked
            photoFailed = picked == null
        }
    }
    val sending = submit is ProofSubmitState.Sending

    ModalBottomSheet(
        onDismissRequest = { if (!sending) onDismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Submit payment proof", style = MaterialTheme.typography.titleLarge)
            if (submit is ProofSubmitState.Sent) {
                Text("Proof sent. The committee will review it.", style = MaterialTheme.typography.bodyLarge)
                PentButton(text = "Done", onClick = onDismiss, modifier = Modifier.fillMaxWidth())
                return@Column
            }
            PentTextField(amount, { amount = it }, "Amount paid (MYR)", placeholder = "e.g. 60.00")
            PhotoPickerTile(
                photo?.name,
                photo?.sizeLabel,
                preview = photoPreview,
                onPick = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onClear = { photo = null },
                addLabel = "Add receipt photo",
            )
            if (photoFailed) {
                Text("That image couldn't be read. Please choose another.", color = MaterialTheme.colorScheme.error)
            }
            (submit as? ProofSubmitState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
            PentButton(
                text = "Send proof",
                onClick = { store.submitProof(amount, photo?.bytes, photo?.name) },
                enabled = amount.isNotBlank() && photo != null,
                loading = sending,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** The Bills tab: the way into the submit-proof sheet. */
@Composable
fun BillsTab() {
    val container = appContainer()
    val vm = viewModel<BillsViewModel> { BillsViewModel(container.bills) }
    var showSheet by rememberSaveable { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Paid a bill? Send the committee your proof of payment.", style = MaterialTheme.typography.bodyLarge)
        PentButton(text = "Pay & upload", onClick = { showSheet = true })
    }
    if (showSheet) SubmitProofSheet(store = vm.store, onDismiss = { showSheet = false; vm.store.resetSubmit() })
}
