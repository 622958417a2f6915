package my.silentmode.pentana.feature.home

import my.silentmode.pentana.shared.presentation.HomeStore

/** Action that loads dashboard data into [HomeStore]. */
private fun HomeStore.loadAction(): () -> Unit = this::load
