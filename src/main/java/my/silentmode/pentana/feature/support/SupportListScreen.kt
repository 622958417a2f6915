/*
 * Shows the user's support tickets as a list that switches between an open set and a closed set,
 * supports pull-to-refresh, and opens a sheet for writing a new ticket. All data comes from one
 * store held by SupportListViewModel, which exposes three flows: the list state, a refreshing flag
 * and the state of the ticket being created. A reload is requested on entry and on pull. When the
 * create flow reaches Sent, the screen closes the sheet, resets the create state and then
 * navigates to the new ticket's thread. Ticket rows reuse the shared type icon and status chip
 * composables that are defined alongside the screen.
 */
package my.silentmode.pentana.feature.support

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import my.silentmode.pentana.core.relativeTimeFrom
import my.silentmode.pentana.shared.model.SupportTicketDto
import my.silentmode.pentana.shared.presentation.SupportCreateState
import my.silentmode.pentana.shared.presentation.SupportListUiState
import my.silentmode.pentana.shared.presentation.SupportStatus
import my.silentmode.pentana.shared.presentation.supportListLabel
import my.silentmode.pentana.shared.presentation.supportStatus
import my.silentmode.pentana.ui.appContainer
import my.silentmode.pentana.ui.components.ChipKind
import my.silentmode.pentana.ui.components.EmptyState
import my.silentmode.pentana.ui.components.ErrorState
import my.silentmode.pentana.ui.components.LeadingIcon
import my.silentmode.pentana.ui.components.LoadingState
import my.silentmode.pentana.ui.components.PentFilledCard
import my.silentmode.pentana.ui.components.PentListItem
import my.silentmode.pentana.ui.components.StatusChip
import my.silentmode.pentana.ui.theme.LocalPentanaColors

/**
 * Lists the user's support tickets under Open and Closed tabs, with a sheet for asking a new question.
 */
@Composable
fun SupportListScreen(
    onBack: () -> Unit,
    onOpenTicket: (Long) -> Unit,
) {
    val container = appContainer()
    // The factory lambda runs only when no SupportListViewModel is stored for this owner yet, so
    // the same instance and its store outlive recompositions and configuration changes.
    val vm = viewModel<SupportListViewModel> {
        SupportListViewModel(container.support)
    }
    // These flows are collected only while the lifecycle is at least STARTED, so nothing is
    // collected while the screen is in the background.
    val state by vm.store.state.collectAsStateWithLifecycle()
    val refreshing by vm.store.refreshing.collectAsStateWithLifecycle()
    val create by vm.store.create.collectAsStateWithLifecycle()
    // rememberSaveable keeps the open sheet and the chosen tab across configuration changes and
    // saved-state restoration.
    var showNew by rememberSaveable { mutableStateOf(false) }
    var showClosed by rememberSaveable { mutableStateOf(false) }

    BackHandler(onBack = onBack)
    // Keyed on Unit, this runs once each time the screen enters composition, so coming back from a
    // thread reloads the list.
    LaunchedEffect(Unit) { vm.refresh() }
    // After a ticket is created, close the composer and open the new thread.
    LaunchedEffect(create) {
        (create as? SupportCreateState.Sent)?.let { sent ->
            showNew = false
            // Resetting before navigating matters because the store outlives this composition. If
            // create were still Sent when the screen is re-entered, this effect would fire again
            // and reopen the same thread.
            vm.store.resetCreate()
            onOpenTicket(sent.ticketId)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ask the committee") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
        floatingActionButton = {
            // Hidden under the Closed tab.
            if (!showClosed) {
                ExtendedFloatingActionButton(
                    text = { Text("Ask a question") },
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    onClick = { showNew = true },
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = vm::refresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // The state is copied into s so the smart casts in the branches below work on a
            // delegated property.
            when (val s = state) {
                is SupportListUiState.Loading -> LoadingState()
                is SupportListUiState.Error -> ErrorState(s.message, onRetry = vm.store::load)
                is SupportListUiState.Content -> {
                    // Both lists arrive together in Content, so switching tabs only swaps which
                    // list is drawn and triggers no new fetch.
                    val tickets = if (showClosed) s.closed else s.open
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 96.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            FilterChip(
                                selected = !showClosed,
                                onClick = { showClosed = false },
                                label = { Text("Open") },
                            )
                            FilterChip(
                                selected = showClosed,
                                onClick = { showClosed = true },
                                label = { Text("Closed") },
                            )
                        }
                        // The Closed tab gets only a title. The Open tab also gets a body that
                        // invites the first question.
                        if (tickets.isEmpty()) {
                            EmptyState(
                                icon = Icons.Filled.SupportAgent,
                                tone = LocalPentanaColors.current.lunch.color,
                                iconBackground = LocalPentanaColors.current.lunch.container,
                                title = if (showClosed) "No closed questions" else "No questions yet",
                                body = if (showClosed) null
                                    else "Ask the committee about payments, lunch, activities or the app.",
                            )
                        } else {
                            PentFilledCard {
                                // Every row except the last gets a divider. With 3 tickets,
                                // lastIndex is 2, so rows 0 and 1 are divided and row 2 is not.
                                tickets.forEachIndexed { index, t ->
                                    TicketRow(t, showDivider = index < tickets.lastIndex) { onOpenTicket(t.id) }
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = "The committee usually replies within a few days.",
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }

    if (showNew) {
        // Dismissing also resets the create state, so the next time the sheet opens it starts from
        // the reset state and not from the previous attempt's result.
        NewSupportTicketSheet(store = vm.store, onDismiss = { showNew = false; vm.store.resetCreate() })
    }
}

@Composable
private fun TicketRow(ticket: SupportTicketDto, showDivider: Boolean, onClick: () -> Unit) {
    val status = supportStatus(ticket.status)
    PentListItem(
        headline = ticket.subject,
        modifier = Modifier.clickable(onClick = onClick),
        supporting = buildString {
            append(if (ticket.lastMessageFromCommittee) "Committee" else "You")
            val rel = relativeTimeFrom(ticket.lastMessageAt)
            if (rel.isNotBlank()) append(" · ").append(rel)
        },
        leading = { SupportTypeIcon(ticket.type) },
        trailing = { SupportStatusChip(status, supportListLabel(status)) },
        showDivider = showDivider,
    )
}

@Composable
internal fun SupportTypeIcon(type: String) {
    val colors = LocalPentanaColors.current
    when (type) {
        "bug" -> LeadingIcon(Icons.Filled.BugReport, colors.bad.container, colors.bad.color)
        "suggestion" -> LeadingIcon(Icons.Filled.Lightbulb, colors.activ.container, colors.activ.color)
        else -> LeadingIcon(Icons.Filled.QuestionAnswer, colors.dues.container, colors.dues.color)
    }
}

@Composable
internal fun SupportStatusChip(status: SupportStatus, label: String) {
    when (status) {
        SupportStatus.REPLIED -> StatusChip(ChipKind.VoteNow, label = label)
        SupportStatus.CLOSED -> StatusChip(ChipKind.Closed, label = label)
        SupportStatus.OPEN -> {
            val colors = LocalPentanaColors.current
            Text(
                text = label,
                modifier = Modifier
                    .background(colors.dues.container, RoundedCornerShape(8.dp))
                    .padding(horizontal = 11.dp, vertical = 5.dp),
                style = MaterialTheme.typography.labelLarge,
                color = colors.dues.color,
            )
        }
    }
}
