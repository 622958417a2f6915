/*
 * Collects a ticket type, subject, message and optional screenshot, then passes them to the
 * store's create call. The store's create state flow drives the loading button, the error line and
 * whether the form can be sent again. The three text choices survive activity recreation through
 * saveable state, while the picked photo and its failure flag live only in memory. Picking opens
 * the system photo picker, then loads the chosen image in a coroutine through loadPhoto. While a
 * send is in progress, both swiping the sheet away and the outside dismiss request are blocked.
 */
package my.silentmode.pentana.feature.support

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import my.silentmode.pentana.core.PickedPhoto
import my.silentmode.pentana.shared.presentation.SupportCreateState
import my.silentmode.pentana.shared.presentation.SupportListStore
import my.silentmode.pentana.shared.presentation.supportTypeLabel
import my.silentmode.pentana.ui.components.PentButton
import my.silentmode.pentana.ui.components.PentTextField
import my.silentmode.pentana.ui.components.PhotoPickerTile

/**
 * A bottom sheet to ask the committee a new question. Type chips (question / bug / suggestion), a
 * subject, a message, and an optional screenshot via the shared photo picker. Submitting goes through
 * `SupportListStore.create`.
 */
@Composable
internal fun NewSupportTicketSheet(store: SupportListStore, onDismiss: () -> Unit) {
    val createState by store.create.collectAsStateWithLifecycle()
    // The lambda reads store.create.value when the swipe happens, rather than the createState
    // captured at composition, so it checks the state current at that moment.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // Don't let a swipe dismiss the sheet mid-send.
        confirmValueChange = { target -> target != SheetValue.Hidden || store.create.value !is SupportCreateState.Sending },
    )
    val context = LocalContext.current
    var type by rememberSaveable { mutableStateOf("question") }
    var subject by rememberSaveable { mutableStateOf("") }
    var message by rememberSaveable { mutableStateOf("") }
    // Plain remember rather than rememberSaveable, so a picked screenshot is dropped if the
    // activity is recreated, while type, subject and message are restored.
    var photo by remember { mutableStateOf<PickedPhoto?>(null) }
    var photoFailed by remember { mutableStateOf(false) }
    // The image bitmap is rebuilt only when photo changes, and is null when no photo is picked or
    // it has no preview.
    val photoPreview = remember(photo) { photo?.preview?.asImageBitmap() }
    val scope = rememberCoroutineScope()
    // A null uri means the picker closed without a choice, so the current photo and the failure
    // flag are left unchanged.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            scope.launch {
                val picked = loadPhoto(context, uri)
                // On a failed load the previously picked photo is kept and only the failure flag
                // is raised.
                if (picked != null) {
                    photo = picked
                    photoFailed = false
                } else {
                    photoFailed = true
                }
            }
        }
    }
    val isSending = createState is SupportCreateState.Sending
    // Both lengths are inclusive, so a 150-character subject is allowed and 151 is not. The form
    // also stays disabled after Sent, so the same ticket cannot be submitted twice while the sheet
    // is open.
    val ready = subject.isNotBlank() && message.isNotBlank() &&
        subject.length <= 150 && message.length <= 5000 && !isSending && createState !is SupportCreateState.Sent

    // A dismiss request made during Sending is ignored, which matches the swipe guard on the sheet
    // state.
    ModalBottomSheet(onDismissRequest = { if (!isSending) onDismiss() }, sheetState = sheetState, containerColor = MaterialTheme.colorScheme.surfaceContainerLow) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 28.dp)) {
            Text("New question", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These raw keys are what the store receives as the type, and supportTypeLabel
                // turns each one into the chip's visible text.
                listOf("question", "bug", "suggestion").forEach { t ->
                    FilterChip(selected = type == t, onClick = { type = t }, label = { Text(supportTypeLabel(t)) })
                }
            }
            Spacer(Modifier.height(12.dp))
            // The error and helper text appear from 151 characters on, the same limit that
            // disables sending in ready.
            PentTextField(subject, { subject = it }, "Subject", placeholder = "e.g. Paid twice for October?", isError = subject.length > 150, supportingText = if (subject.length > 150) "Keep it under 150 characters." else null)
            Spacer(Modifier.height(14.dp))
            PentTextField(message, { message = it }, "Message", placeholder = "Tell the committee what's going on…", multiline = true, isError = message.length > 5000, supportingText = if (message.length > 5000) "Keep it under 5000 characters." else null)
            Spacer(Modifier.height(14.dp))
            Text("Screenshot (optional)", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(6.dp))
            PhotoPickerTile(
                photo?.name,
                photo?.sizeLabel,
                preview = photoPreview,
                onPick = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onClear = { photo = null },
                addLabel = "Add screenshot",
            )
            // The error stays visible until a later pick loads successfully, and clearing the
            // photo does not hide it.
            if (photoFailed) {
                Spacer(Modifier.height(8.dp))
                Text("That image couldn't be read. Please choose another.", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            }
            (createState as? SupportCreateState.Error)?.let {
                Spacer(Modifier.height(12.dp))
                Text(it.message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(16.dp))
            // With no screenshot, both the bytes and the name passed to create are null.
            PentButton(
                text = "Send to committee",
                onClick = { store.create(type, subject, message, photo?.bytes, photo?.name) },
                enabled = ready,
                loading = isSending,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
