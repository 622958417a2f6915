package my.silentmode.pentana.feature.support

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import my.silentmode.pentana.core.relativeTimeFrom
import my.silentmode.pentana.shared.model.SupportMessageDto
import my.silentmode.pentana.shared.model.SupportTicketDetailDto
import my.silentmode.pentana.shared.presentation.SupportImage
import my.silentmode.pentana.shared.presentation.SupportStatus
import my.silentmode.pentana.shared.presentation.SupportThreadUiState
import my.silentmode.pentana.shared.presentation.supportStatus
import my.silentmode.pentana.ui.appContainer

/** One support ticket's conversation: header, messages, the resolve step and the reply field. */
@Composable
fun SupportThreadScreen(ticketId: Long, onBack: () -> Unit) {
    val container = appContainer()
    val vm = viewModel<SupportThreadViewModel>(key = "support-thread-$ticketId") {
        SupportThreadViewModel(container.support, ticketId)
    }
    val stateDelegate = vm.store.state.collectAsStateWithLifecycle()
    val imagesDelegate = vm.store.images.collectAsStateWithLifecycle()
    val inFlightDelegate = vm.store.inFlight.collectAsStateWithLifecycle()
    val refreshing by vm.store.refreshing.collectAsStateWithLifecycle()
    val actionError by vm.store.actionError.collectAsStateWithLifecycle()
    val failedReply by vm.store.failedReply.collectAsStateWithLifecycle()
    val confirmResolve = rememberSaveable { mutableStateOf(false) }
    var reply by rememberSaveable { mutableStateOf("") }

    BackHandler(onBack = onBack)
    // Reopening a ticket shows what changed since.
    LaunchedEffect(Unit) { vm.refresh() }
    // A reply that failed to send comes back into the field.
    LaunchedEffect(failedReply) {
        failedReply?.let { reply = it; vm.store.consumeFailedReply() }
    }
    val detail = (stateDelegate.value as? SupportThreadUiState.Content)?.detail
    val backButton = remember(onBack) { SupportThreadBackButton(onBack) }
    val subjectText = SupportThreadSubjectText(detail)
    val content = remember(vm) {
        ScreenContentPullRefresh(vm, ticketId, stateDelegate, imagesDelegate, inFlightDelegate, confirmResolve)
    }

    Scaffold(
        topBar = { TopAppBar(title = { subjectText() }, navigationIcon = { backButton() }) },
        bottomBar = {
            if (detail != null && supportStatus(detail.status) != SupportStatus.CLOSED) {
                val sending = ticketId in inFlightDelegate.value
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(reply, { reply = it }, Modifier.weight(1f), placeholder = { Text("Write a reply") })
                    IconButton(onClick = { vm.store.reply(reply); reply = "" }, enabled = reply.isNotBlank() && !sending) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send reply")
                    }
                }
            }
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = remember(vm) { RefreshAction(vm) },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) { content(this) }
    }

    if (confirmResolve.value) {
        AlertDialog(
            onDismissRequest = { confirmResolve.value = false },
            title = { Text("Tandakan selesai?") },
            text = { Text("The question moves to Closed and can't be replied to any more.") },
            confirmButton = { TextButton(onClick = { confirmResolve.value = false; vm.store.resolve() }) { Text("Tandakan selesai") } },
            dismissButton = { TextButton(onClick = { confirmResolve.value = false }) { Text("Cancel") } },
        )
    }
    actionError?.let { message ->
        val dismiss = remember(vm) { DismissActionErrorAction(vm.store) }
        AlertDialog(
            onDismissRequest = dismiss,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = dismiss) { Text("OK") } },
        )
    }
}

@Composable
internal fun Thread(
    detail: SupportTicketDetailDto,
    images: Map<Long, SupportImage>,
    resolving: Boolean,
    onLoadImage: (Long, String) -> Unit,
    onResolve: () -> Unit,
) {
    val messages = detail.messages
    val header = ThreadItemHeader(supportStatus(detail.status), detail)
    val messageItem = ThreadMessageItem(messages, images, onLoadImage)
    val statusItem = SupportThreadStatusItem(detail, onResolve, resolving)
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "header") { header(this) }
        items(
            messages.size,
            key = ThreadItemKey({ it.id }, messages),
            contentType = ThreadItemContentType(ThreadItemNoContentType, messages),
        ) { index -> with(messageItem) { Content(index) } }
        item(key = "status") { with(statusItem) { Content() } }
    }
}

/** One message: who wrote it, the text, its screenshot (loaded once through [requestLoad]) and when. */
@Composable
internal fun Bubble(message: SupportMessageDto, image: SupportImage?, requestLoad: (String) -> Unit) {
    val url = message.attachmentUrl
    LaunchedEffect(url) { if (url != null && image == null) requestLoad(url) }
    val colors = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth(),
        horizontalAlignment = if (message.isMine) Alignment.End else Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        val author = when {
            message.fromCommittee -> "Committee"
            message.isMine -> "You"
            else -> "Member"
        }
        Text(author, style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
        Column(
            Modifier.widthIn(max = 300.dp)
                .background(if (message.isMine) colors.primaryContainer else colors.surfaceContainerHigh, RoundedCornerShape(16.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(message.body, color = if (message.isMine) colors.onPrimaryContainer else colors.onSurface)
            if (url != null) Thumbnail(image)
        }
        Text(relativeTimeFrom(message.createdAt), style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
    }
}

@Composable
private fun Thumbnail(image: SupportImage?) {
    if (image == SupportImage.Failed) {
        Text("Screenshot couldn't load", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        return
    }
    val bitmap by produceState<ImageBitmap?>(null, image) {
        if (image is SupportImage.Loaded) {
            value = try { ScreenshotThumbnailDecoder(image)(this) } catch (e: IllegalArgumentException) { null }
        }
    }
    bitmap?.let {
        Image(it, contentDescription = "Screenshot", modifier = Modifier.size(160.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
    } ?: CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
}
