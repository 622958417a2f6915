/*
 * Builds the app's whole Compose tree from the session. The root reads SessionState and shows a
 * spinner, the sign-in form or the signed-in host. The host keeps the selected tab and the support
 * navigation in saveable state, and puts a support ticket or the ticket list in place of the tabs.
 * Under the top bar it shows an update banner above the tab's content. The account menu and
 * nickname sheet call into the session view model, and its state changes recompose the badge, the
 * form error, or the whole tree on sign-out.
 */
package my.silentmode.pentana.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import my.silentmode.pentana.BuildConfig
import my.silentmode.pentana.feature.bills.BillsTab
import my.silentmode.pentana.feature.home.HomeScreen
import my.silentmode.pentana.feature.lunch.LunchTab
import my.silentmode.pentana.feature.support.SupportListScreen
import my.silentmode.pentana.feature.support.SupportThreadScreen
import my.silentmode.pentana.shared.presentation.SessionManager
import my.silentmode.pentana.shared.presentation.SessionState
import my.silentmode.pentana.ui.components.EmptyState
import my.silentmode.pentana.ui.components.LoadingState
import my.silentmode.pentana.ui.components.NavDest
import my.silentmode.pentana.ui.components.PentButton
import my.silentmode.pentana.ui.components.PentTextField
import my.silentmode.pentana.ui.session.SessionScope
import my.silentmode.pentana.ui.session.SessionViewModel
import my.silentmode.pentana.ui.session.sessionScopeKey
import my.silentmode.pentana.ui.theme.LocalPentanaColors
import my.silentmode.pentana.ui.update.UpdateViewModel

/** The app's root: the sign-in form while signed out, the tabs of the signed-in user otherwise. */
@Composable
fun PentanaApp() {
    val session = appViewModel { SessionViewModel(SessionManager(it.auth, it.notifications)) }
    // collectAsStateWithLifecycle pauses collection while the UI is below STARTED and resumes with
    // the latest state.
    val state by session.state.collectAsStateWithLifecycle()
    // Keyed on the view model, so the effect starts again whenever the root re-enters composition.
    // The Loading check keeps a rotated or restored root from bootstrapping a session that is
    // already decided.
    LaunchedEffect(session) { if (state == SessionState.Loading) session.bootstrap() }
    // Every view model below belongs to this user: another user, or signing out, drops them all.
    SessionScope(sessionScopeKey((state as? SessionState.SignedIn)?.user)) {
        // The when over the sealed SessionState must cover every state, so adding a state fails to
        // compile until it's handled here.
        when (val s = state) {
            SessionState.Loading -> LoadingState()
            is SessionState.SignedOut -> SignInScreen(s, session::login)
            is SessionState.SignedIn -> SignedInHost(s, session)
        }
    }
}

@Composable
private fun SignInScreen(state: SessionState.SignedOut, onSignIn: (String, String) -> Unit) {
    // rememberSaveable keeps the typed text across rotation. Both fields reset once the form
    // leaves composition, for example after signing in and back out.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text("Pentana", style = MaterialTheme.typography.headlineMedium)
        Text("Sign in to continue", color = MaterialTheme.colorScheme.onSurfaceVariant)
        PentTextField(email, { email = it }, "Email")
        // PentTextField has no parameter for masking or keyboard type, so the password field is
        // built directly.
        OutlinedTextField(
            password,
            { password = it },
            Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // Shows the last sign-in failure. A new attempt sets SignedOut(busy = true), which has no
        // error, so the text disappears as soon as the user tries again.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The button is disabled while either field is blank, and also while busy, because
        // PentButton turns loading into disabled plus a spinner.
        PentButton(
            text = "Sign in",
            onClick = { onSignIn(email, password) },
            enabled = email.isNotBlank() && password.isNotBlank(),
            loading = state.busy,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun SignedInHost(s: SessionState.SignedIn, session: SessionViewModel) {
    // The selected tab survives rotation and process restore. NavDest is an enum, so it saves
    // as-is.
    var tab by rememberSaveable { mutableStateOf(NavDest.Home) }
    var showSupport by rememberSaveable { mutableStateOf(false) }
    var threadId by rememberSaveable { mutableStateOf<Long?>(null) }

    // An open ticket takes precedence over the list, and the list over the tabs. The early return
    // skips the Scaffold, so neither support screen shows the tab bar.
    threadId?.let { id -> return SupportThreadScreen(id, onBack = { threadId = null }) }
    // Opening a ticket from the list sets threadId while showSupport stays true, so Back from the
    // ticket lands on the list.
    if (showSupport) return SupportListScreen(onBack = { showSupport = false }, onOpenTicket = { threadId = it })

    val colors = LocalPentanaColors.current
    Scaffold(
        topBar = { TopAppBar(title = { Text(tab.label) }, actions = { AccountMenu(s, session) }) },
        bottomBar = {
            NavigationBar {
                // There is one bar item per NavDest entry, in declaration order. Adding an entry
                // also needs a branch in the when below, which must cover every entry.
                NavDest.entries.forEach { dest ->
                    NavigationBarItem(
                        selected = tab == dest,
                        onClick = { tab = dest },
                        icon = { Icon(dest.icon, contentDescription = null) },
                        label = { Text(dest.label) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The banner sits above every tab's content, so an available update shows whichever
            // tab is open.
            UpdateBanner()
            // weight(1f) gives the tab whatever height is left after the banner.
            Box(Modifier.weight(1f)) {
                when (tab) {
                    // Home shows the nickname when one is set, else the name. onOpenSupport sets
                    // both flags, so Back from the ticket returns to the support list rather than
                    // to Home.
                    NavDest.Home -> HomeScreen(
                        userName = s.user.nickname ?: s.user.name,
                        isAdmin = s.user.isAdmin,
                        onSwitchTab = { tab = it },
                        onOpenSupport = { id -> showSupport = true; threadId = id },
                    )
                    NavDest.Bills -> BillsTab()
                    NavDest.Lunch -> LunchTab()
                    NavDest.Activities -> EmptyState(
                        Icons.Filled.CalendarMonth, colors.activ.color, colors.activ.container, "Activities", null,
                    )
                }
            }
        }
    }
}

/** The account's actions: unread notifications and "mark all read", the nickname, log out. */
@Composable
private fun AccountMenu(s: SessionState.SignedIn, session: SessionViewModel) {
    // Plain remember, so an open menu or sheet closes on rotation.
    var open by remember { mutableStateOf(false) }
    var editNickname by remember { mutableStateOf(false) }
    IconButton(onClick = { open = true }) {
        // The badge appears only for a positive count. It reads the session state, so it updates
        // once markAllRead stores the new count.
        BadgedBox(badge = { if (s.unreadCount > 0) Badge { Text("${s.unreadCount}") } }) {
            Icon(Icons.Filled.AccountCircle, contentDescription = "Account")
        }
    }
    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
        // A disabled item that only displays the count.
        DropdownMenuItem(text = { Text("${s.unreadCount} unread notifications") }, onClick = {}, enabled = false)
        // Each item closes the menu before it calls the session.
        DropdownMenuItem(text = { Text("Mark all read") }, onClick = { open = false; session.markNotificationsRead() })
        DropdownMenuItem(text = { Text("Change nickname") }, onClick = { open = false; editNickname = true })
        DropdownMenuItem(text = { Text("Log out") }, onClick = { open = false; session.logout() })
    }
    // The sheet starts from the current nickname, or blank when there is none. onClose runs on
    // dismissal and after a successful save.
    if (editNickname) NicknameSheet(s.user.nickname.orEmpty(), session) { editNickname = false }
}

@Composable
private fun NicknameSheet(current: String, session: SessionViewModel, onClose: () -> Unit) {
    // The typed text survives rotation while the sheet is open, but error uses plain remember and
    // is lost.
    var nickname by rememberSaveable { mutableStateOf(current) }
    var error by remember { mutableStateOf<String?>(null) }
    // This scope is tied to the sheet's composition, so closing the sheet cancels a save that is
    // still running.
    val scope = rememberCoroutineScope()
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Change nickname", style = MaterialTheme.typography.titleLarge)
            PentTextField(nickname, { nickname = it }, "Nickname", placeholder = "Leave blank to use your name", isError = error != null, supportingText = error)
            // Waits for updateNickname. A returned text stays in the sheet as the field's error,
            // while null closes the sheet.
            PentButton(
                text = "Save",
                onClick = { scope.launch { error = session.updateNickname(nickname); if (error == null) onClose() } },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** A newer release than the installed one, when a check is due: open its link, or dismiss it. */
@Composable
private fun UpdateBanner() {
    // The view model gets the release source, the check schedule and the installed VERSION_CODE.
    val vm = appViewModel { UpdateViewModel(it.appUpdates, it.updateSchedule, BuildConfig.VERSION_CODE) }
    // Runs once per view model instance; whether a check happens now is left to checkIfDue.
    LaunchedEffect(vm) { vm.checkIfDue() }
    val release by vm.availableUpdate.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    val tint = LocalPentanaColors.current.proof
    // Nothing is drawn while no release is offered, so the banner takes no space.
    release?.let { r ->
        Row(
            Modifier.fillMaxWidth().background(tint.container).padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Version ${r.versionName} is available", Modifier.weight(1f), color = tint.color)
            // Opens the download link through the platform's URI handler as-is.
            TextButton(onClick = { uriHandler.openUri(r.downloadUrl) }) { Text("Update") }
            TextButton(onClick = vm::dismiss) { Text("Dismiss") }
        }
    }
}
