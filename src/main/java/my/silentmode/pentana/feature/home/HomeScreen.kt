package my.silentmode.pentana.feature.home

import android.text.format.DateFormat
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import my.silentmode.pentana.core.todayLong
import my.silentmode.pentana.feature.bills.BillsViewModel
import my.silentmode.pentana.feature.bills.SubmitProofSheet
import my.silentmode.pentana.shared.model.DashboardActivityDto
import my.silentmode.pentana.shared.model.DashboardDto
import my.silentmode.pentana.shared.model.DashboardLunchDto
import my.silentmode.pentana.shared.presentation.DashboardActivityStatus
import my.silentmode.pentana.shared.presentation.HomeSections
import my.silentmode.pentana.shared.presentation.HomeTodo
import my.silentmode.pentana.shared.presentation.HomeUiState
import my.silentmode.pentana.shared.presentation.LunchStatus
import my.silentmode.pentana.shared.presentation.homeSections
import my.silentmode.pentana.shared.presentation.dashboardActivityStatus
import my.silentmode.pentana.shared.presentation.dashboardLunchStatus
import my.silentmode.pentana.ui.appContainer
import my.silentmode.pentana.ui.components.ErrorState
import my.silentmode.pentana.ui.components.LeadingIcon
import my.silentmode.pentana.ui.components.NavDest
import my.silentmode.pentana.ui.theme.LocalPentanaColors

// Todo rows shown before the rest collapses behind a "more" row.
private const val TODO_CAP = 3

/**
 * Home tab: greeting, the "Needs you" todos and the "Coming up" rows, with pull-to-refresh.
 * Routes between the loading skeleton, the error state and the content, and hosts the submit-proof sheet.
 */
@Composable
fun HomeScreen(
    userName: String,
    isAdmin: Boolean,
    onSwitchTab: (NavDest) -> Unit,
    onOpenSupport: (openTicketId: Long?) -> Unit,
) {
    val container = appContainer()
    // The factory lambda runs only when the current owner has no `HomeViewModel` yet, so
    // `container.dashboard` is read once and the same instance is kept across recompositions.
    val vm: HomeViewModel = viewModel(factory = viewModelFactory { initializer { HomeViewModel(container.dashboard) } })
    val state by vm.store.state.collectAsStateWithLifecycle()
    val refreshing by vm.store.refreshing.collectAsStateWithLifecycle()
    // `rememberSaveable` keeps the sheet open across configuration changes, not just
    // recompositions.
    var showSubmitProof by rememberSaveable { mutableStateOf(false) }

    // The refreshing flag is separate from `state`, so a pull refresh keeps the current content on
    // screen instead of falling back to Loading.
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = vm::refresh, modifier = Modifier.fillMaxSize()) {
        when (val s = state) {
            is HomeUiState.Loading -> Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                Greeting(userName)
                // The greeting is drawn in the Loading branch as well, so it stays in the same
                // place when the skeleton gives way to content.
                HomeSkeleton()
            }
            is HomeUiState.Error -> ErrorState(s.message, vm.store::load)
            is HomeUiState.Content -> HomeContent(
                userName = userName,
                dto = s.data,
                isAdmin = isAdmin,
                onSwitchTab = onSwitchTab,
                onOpenSupport = onOpenSupport,
                onSubmitProof = { showSubmitProof = true },
            )
        }
    }

    if (showSubmitProof) {
        // This `viewModel` call runs only while the sheet is shown, so `BillsViewModel` is first
        // created on first open. It then stays in the owner's store and is reused on later opens.
        val billsVm: BillsViewModel = viewModel(factory = viewModelFactory { initializer { BillsViewModel(container.bills) } })
        SubmitProofSheet(store = billsVm.store, onDismiss = { showSubmitProof = false; billsVm.store.resetSubmit(); vm.refresh() })
    }
}

@Composable
private fun HomeContent(
    userName: String,
    dto: DashboardDto,
    isAdmin: Boolean,
    onSwitchTab: (NavDest) -> Unit,
    onOpenSupport: (openTicketId: Long?) -> Unit,
    onSubmitProof: () -> Unit,
) {
    // Keyed on `dto`, so the sections are rebuilt only when a new dashboard that is not equal to
    // the last one arrives, not on every recomposition.
    val sections = remember(dto) { homeSections(dto) }
    // The padding comes after `verticalScroll`, so it pads the scrolled content, including the
    // 28dp bottom gap under the last card.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 28.dp)) {
        Greeting(userName)

        if (sections.todos.isEmpty()) {
            Spacer(Modifier.height(14.dp))
            AllClearCard()
        } else {
            NeedsYou(todos = sections.todos, onOpen = { todo ->
                when (todo) {
                    is HomeTodo.RejectedProof -> onSubmitProof()
                    is HomeTodo.Dues -> onSwitchTab(NavDest.Bills)
                    is HomeTodo.LunchVote -> onSwitchTab(NavDest.Lunch)
                    is HomeTodo.SupportReply -> onOpenSupport(todo.ticketId.takeIf { todo.count == 1 })
                }
            })
        }

        ComingUp(sections = sections, onSwitchTab = onSwitchTab)

        // Only non-admins get the "Ask the committee" row, which calls `onOpenSupport` with no
        // ticket id.
        if (!isAdmin) {
            Spacer(Modifier.height(14.dp))
            val colors = LocalPentanaColors.current
            HomeCard {
                ComingUpRow(
                    title = "Ask the committee",
                    onClick = { onOpenSupport(null) },
                    leading = { HomeIcon(Icons.Rounded.Forum, colors.okStrong, colors.ok.container) },
                    detail = supportCardSubtitleDetail,
                )
            }
        }
    }
}

@Composable
private fun Greeting(userName: String) {
    // A blank name (empty or only whitespace) becomes "there". Otherwise the whole `userName` is
    // used as it is, not split into parts.
    val first = userName.ifBlank { "there" }
    Column(Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp)) {
        Text(
            todayLong(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        // Marked as a heading so screen-reader users can jump straight to the greeting.
        Text(
            "Hi, $first",
            modifier = Modifier.semantics { heading() },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp,
        )
    }
}

// ─── Needs you ──────────────────────────────────────────────────────────────

@Composable
private fun NeedsYou(todos: List<HomeTodo>, onOpen: (HomeTodo) -> Unit) {
    var showAll by remember(todos) { mutableStateOf(false) }
    val colors = LocalPentanaColors.current

    val shown = if (showAll) todos else todos.take(TODO_CAP)
    // The header count is the full list size, not the number of rows currently shown.
    SectionHeader(title = "Needs you", count = todos.size)
    HomeCard {
        shown.forEachIndexed { i, todo ->
            if (i > 0) HomeRowDivider()
            TodoRow(style = todoStyle(todo, colors), text = todoText(todo), onClick = { onOpen(todo) })
        }
        if (!showAll && todos.size > TODO_CAP) {
            HomeRowDivider()
            val remaining = todos.size - TODO_CAP
            val first = todoText(todos[TODO_CAP])
            MoreRow(remaining = remaining, firstLabel = first.title) { showAll = true }
        }
    }
}

@Composable
private fun MoreRow(remaining: Int, firstLabel: String, onClick: () -> Unit) {
    // Merged semantics make the text and chevron one focusable button. The 48dp minimum height
    // keeps the touch target usable even though the text is only 13sp.
    Row(
        modifier = Modifier.fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = true) {}
            .clickable(
                onClickLabel = "Show the rest of the list",
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "+$remaining more · $firstLabel",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        HomeChevron()
    }
}

// ─── All clear ──────────────────────────────────────────────────────────────

@Composable
private fun AllClearCard() {
    val colors = LocalPentanaColors.current
    HomeCard {
        // Merging lets the icon, headline and subline be read out as a single item.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp).semantics(mergeDescendants = true) {},
            horizontalArrangement = Arrangement.spacedBy(13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LeadingIcon(
                icon = Icons.Rounded.Celebration,
                container = colors.ok.container,
                iconTint = colors.ok.color,
                size = 46.dp,
                iconSize = 24.dp,
                cornerRadius = 23.dp,
            )
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("You're all clear", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                Text("No dues, no votes waiting. Nice.", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

// ─── Coming up ──────────────────────────────────────────────────────────────

@Composable
private fun ComingUp(sections: HomeSections, onSwitchTab: (NavDest) -> Unit) {
    val proof = sections.proofInReview
    val lunch = sections.comingUpLunch
    val activity = sections.comingUpActivity
    val open = sections.openActivitiesCount
    // `hasUpcoming` covers the three dated or amount rows only. The open-to-join count is checked
    // on its own because it decides the divider before its row.
    val hasUpcoming = proof != null || lunch != null || activity != null

    SectionHeader(title = "Coming up")
    // The empty card appears only when there is nothing upcoming and no open activities. The early
    // return skips the card, but the header above is already drawn.
    if (!hasUpcoming && open == 0) {
        EmptyComingUp(onBrowse = { onSwitchTab(NavDest.Activities) })
        return
    }
    HomeCard {
        // A divider goes above a row only if some earlier row was drawn, so the card never starts
        // with a line. Example: lunch plus 2 open activities gives the lunch row, one divider,
        // then the open row.
        if (proof != null) ProofInReviewRow(proof) { onSwitchTab(NavDest.Bills) }
        if (lunch != null) {
            if (proof != null) HomeRowDivider()
            LunchRow(lunch) { onSwitchTab(NavDest.Lunch) }
        }
        if (activity != null) {
            if (proof != null || lunch != null) HomeRowDivider()
            ActivityRow(activity) { onSwitchTab(NavDest.Activities) }
        }
        if (open > 0) {
            if (hasUpcoming) HomeRowDivider()
            OpenToJoinRow(count = open) { onSwitchTab(NavDest.Activities) }
        }
    }
}

@Composable
private fun ProofInReviewRow(amount: String, onClick: () -> Unit) {
    val colors = LocalPentanaColors.current
    // The amount string is put in unchanged after the "MYR" prefix; no number formatting is done
    // here.
    ComingUpRow(
        title = "Proof in review · MYR $amount",
        onClick = onClick,
        leading = { HomeIcon(Icons.Rounded.Schedule, colors.proof.color, colors.proof.container) },
        detail = duesClearDetail,
    )
}

@Composable
private fun LunchRow(lunch: DashboardLunchDto, onClick: () -> Unit) {
    val colors = LocalPentanaColors.current
    // When `ymd` returns null the row falls back to a plain calendar icon instead of the weekday
    // and day chip.
    val date = ymd(lunch.date)
    ComingUpRow(
        title = lunchLabel(lunch),
        onClick = onClick,
        leading = {
            if (date != null) DateChip(weekday(date), date.dayOfMonth.toString(), DateChipKind.Lunch)
            else HomeIcon(Icons.Rounded.CalendarMonth, colors.lunch.color, colors.lunch.container)
        },
        detail = {
            when (dashboardLunchStatus(lunch)) {
                // The three `LunchStatus` values map one to one onto pill labels and colours;
                // closed uses neutral surface colours instead of a status palette.
                LunchStatus.Responded -> HomePill("Voted", colors.okStrong, colors.ok.container)
                LunchStatus.Closed -> HomePill("Closed", MaterialTheme.colorScheme.onSurfaceVariant,
                    MaterialTheme.colorScheme.surfaceContainerHighest)
                LunchStatus.VoteNow -> HomePill("Vote now", colors.warn.color, colors.warn.container)
            }
        },
    )
}

@Composable
private fun ActivityRow(activity: DashboardActivityDto, onClick: () -> Unit) {
    val colors = LocalPentanaColors.current
    // With no `startsAt` the row shows a calendar icon in place of the date chip and leaves out
    // the time text.
    val start = activity.startsAt?.let { zoned(it) }
    // Read from the device's 12/24-hour setting and passed to `timeOfDay`, so times follow the
    // system preference.
    val is24 = DateFormat.is24HourFormat(LocalContext.current)
    ComingUpRow(
        title = activity.title,
        onClick = onClick,
        leading = {
            if (start != null) DateChip(weekday(start.toLocalDate()), start.dayOfMonth.toString(), DateChipKind.Activity)
            else HomeIcon(Icons.Rounded.CalendarMonth, colors.activ.color, colors.activ.container)
        },
        detail = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Any status other than Waitlisted is shown as "Registered".
                if (dashboardActivityStatus(activity) == DashboardActivityStatus.Waitlisted) {
                    HomePill("Waitlisted", colors.warn.color, colors.warn.container)
                } else {
                    HomePill("Registered", colors.okStrong, colors.ok.container)
                }
                if (start != null) DetailText(timeOfDay(start, is24))
            }
        },
    )
}

@Composable
private fun OpenToJoinRow(count: Int, onClick: () -> Unit) {
    val colors = LocalPentanaColors.current
    // Built like `MoreRow`: merged semantics, a 48dp minimum height and a trailing chevron, but in
    // the positive colour.
    Row(
        modifier = Modifier.fillMaxWidth()
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = true) {}
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Rounded.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.okStrong,
        )
        // Singular only for exactly 1: count 1 gives "1 activity open to join", count 4 gives "4
        // activities open to join".
        Text(
            text = if (count == 1) "1 activity open to join" else "$count activities open to join",
            modifier = Modifier.weight(1f),
            color = colors.okStrong,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        HomeChevron()
    }
}

@Composable
private fun EmptyComingUp(onBrowse: () -> Unit) {
    // The button uses the theme's cue pair for its container and content colours instead of the
    // default primary colours.
    val cue = LocalPentanaColors.current.cue
    HomeCard {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text("Nothing coming up", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            Text("No lunches or activities you've joined yet.", fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // The button calls `onBrowse`, which `ComingUp` wires to the Activities tab.
            Button(
                onClick = onBrowse,
                colors = ButtonDefaults.buttonColors(containerColor = cue.container, contentColor = cue.color),
            ) { browseActivitiesLabel() }
        }
    }
}
