package my.silentmode.pentana.feature.lunch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.TimeZone
import my.silentmode.pentana.feature.home.DateChip
import my.silentmode.pentana.feature.home.DateChipKind
import my.silentmode.pentana.shared.presentation.LunchAgendaRow
import my.silentmode.pentana.shared.presentation.LunchBanner
import my.silentmode.pentana.shared.presentation.LunchRowAction
import my.silentmode.pentana.shared.presentation.LunchSheet
import my.silentmode.pentana.shared.presentation.lunchAgenda
import my.silentmode.pentana.shared.presentation.lunchSheet
import my.silentmode.pentana.ui.appViewModel
import my.silentmode.pentana.ui.components.EmptyState
import my.silentmode.pentana.ui.components.ErrorState
import my.silentmode.pentana.ui.components.LoadingState
import my.silentmode.pentana.ui.components.PentButton
import my.silentmode.pentana.ui.components.PentFilledCard
import my.silentmode.pentana.ui.theme.LocalPentanaColors

/** The Lunch tab: the vote banner, the week agenda and the sheet of one lunch. */
@Composable
fun LunchTab() {
    val vm = appViewModel { LunchViewModel(it.lunches) }
    val lunches by vm.lunches.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    var openLunchId by rememberSaveable { mutableStateOf<Long?>(null) }
    val nowMillis = System.currentTimeMillis()
    val now = nowMillis / 1000
    val offset = TimeZone.getDefault().getOffset(nowMillis) / 1000
    val list = lunches ?: return if (error != null) ErrorState(error!!, vm::load) else LoadingState()
    val agenda = remember(list) { lunchAgenda(list, now, offset) }
    val colors = LocalPentanaColors.current

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        agenda.banner?.let { banner -> item { Banner(banner) { openLunchId = banner.targetLunchId } } }
        agenda.sections.forEach { section ->
            item { Text(section.title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp)) }
            items(section.rows, key = { it.lunchId }) { row -> AgendaRow(row) { openLunchId = row.lunchId } }
        }
        if (agenda.sections.isEmpty()) {
            item { EmptyState(Icons.Filled.Restaurant, colors.lunch.color, colors.lunch.container, "No lunches yet", null) }
        }
    }

    openLunchId?.let { id ->
        val sheet = lunchSheet(list, id, now, offset) ?: return@let
        LunchSheetView(
            sheet,
            onPick = { optionId -> vm.respond(sheet.lunchId, optionId) },
            onPickLegacy = { mealOptionId ->
                list.find { it.id == sheet.lunchId }?.options?.find { it.mealOptionId == mealOptionId }
                    ?.let { vm.respond(sheet.lunchId, it.lunchOptionId) }
            },
            onOpen = { openLunchId = it },
            onDismiss = { openLunchId = null },
        )
    }
}

@Composable
private fun Banner(banner: LunchBanner, onAction: () -> Unit) {
    val tint = LocalPentanaColors.current.warn
    Column(
        Modifier.fillMaxWidth().background(tint.container, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(banner.title, style = MaterialTheme.typography.titleMedium, color = tint.color)
        banner.lines.forEach { Text(it, style = MaterialTheme.typography.bodyMedium, color = tint.color) }
        PentButton(text = banner.actionLabel, onClick = onAction)
    }
}

@Composable
private fun AgendaRow(row: LunchAgendaRow, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    PentFilledCard {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick)
                .semantics { contentDescription = row.accessibilityLabel }.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DateChip(row.weekday, row.day, DateChipKind.Lunch)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                row.eyebrow?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = colors.primary) }
                Text(row.title, style = MaterialTheme.typography.titleSmall)
                row.detail?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                row.subtitle?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = if (row.urgent) LocalPentanaColors.current.warn.color else colors.onSurfaceVariant)
                }
                row.menuPreview?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant) }
            }
            val label = when (row.action) {
                LunchRowAction.Vote -> "Vote"
                LunchRowAction.Change -> "Change"
                LunchRowAction.View -> "View"
            }
            TextButton(onClick = onClick) { Text(label) }
        }
    }
}

@Composable
private fun LunchSheetView(
    sheet: LunchSheet,
    onPick: (Long?) -> Unit,
    onPickLegacy: (Long) -> Unit,
    onOpen: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 24.dp).padding(bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(sheet.title, style = MaterialTheme.typography.titleLarge)
            Text(
                sheet.status,
                color = if (sheet.urgent) LocalPentanaColors.current.warn.color else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            sheet.closedSummary?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
            if (sheet.isOpen) {
                sheet.menus.forEach { menu ->
                    Text(menu.heading, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
                    menu.options.forEach { OptionRow(it.name, it.selected) { onPick(it.lunchOptionId) } }
                }
                sheet.legacyOptions.forEach { OptionRow(it.name, it.selected) { onPickLegacy(it.mealOptionId) } }
                OptionRow("Not attending", sheet.notAttendingSelected) { onPick(null) }
            }
            sheet.next?.let { next -> TextButton(onClick = { onOpen(next.lunchId) }) { Text(next.label) } }
        }
    }
}

@Composable
private fun OptionRow(name: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(name)
    }
}
