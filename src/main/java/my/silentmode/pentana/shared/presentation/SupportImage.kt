package my.silentmode.pentana.shared.presentation

// A thread image's load state.
sealed interface SupportImage {
    data object Loading : SupportImage
    /**
     * A plain class, so equality is by instance, not byte content.
     */
    class Loaded(val bytes: ByteArray) : SupportImage
    data object Failed : SupportImage
}
