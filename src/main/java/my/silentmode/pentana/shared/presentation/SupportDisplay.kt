package my.silentmode.pentana.shared.presentation

import my.silentmode.pentana.shared.model.SupportTicketDetailDto

// Base card subtitle; supportCardSubtitle appends the waiting-reply count.
private const val SUPPORT_CARD_SUBTITLE = "Questions, bugs or ideas"

/**
 * Any status besides waiting_on_member or closed, including unknown ones, shows as OPEN.
 */
fun supportStatus(status: String): SupportStatus = when (status) {
    "waiting_on_member" -> SupportStatus.REPLIED
    "closed" -> SupportStatus.CLOSED
    else -> SupportStatus.OPEN
}

// Short tag for the list (the thread header uses the longer label below).
fun supportListLabel(status: SupportStatus): String = when (status) {
    SupportStatus.OPEN -> "Open"
    SupportStatus.REPLIED -> "Replied"
    SupportStatus.CLOSED -> "Closed"
}

fun supportHeaderLabel(status: SupportStatus): String = when (status) {
    SupportStatus.OPEN -> "Open"
    SupportStatus.REPLIED -> "Committee replied"
    SupportStatus.CLOSED -> "Closed"
}

/**
 * Unknown types fall back to Question.
 */
fun supportTypeLabel(type: String): String = when (type) {
    "bug" -> "Bug"
    "suggestion" -> "Suggestion"
    else -> "Question"
}

fun supportCardSubtitle(waiting: Int): String = when {
    // Zero or negative counts show the bare subtitle; 3 gives "… · 3 replies".
    waiting <= 0 -> SUPPORT_CARD_SUBTITLE
    waiting == 1 -> "$SUPPORT_CARD_SUBTITLE · 1 reply"
    else -> "$SUPPORT_CARD_SUBTITLE · $waiting replies"
}

// Why a ticket is closed — null when the ticket isn't closed.
fun closedNote(detail: SupportTicketDetailDto): String? = when {
    // Status is checked first, so closedByCommittee is ignored unless the ticket is closed.
    supportStatus(detail.status) != SupportStatus.CLOSED -> null
    detail.closedByCommittee -> "Closed by the committee"
    else -> "You marked this resolved"
}
