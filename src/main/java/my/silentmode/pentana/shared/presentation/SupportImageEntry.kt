package my.silentmode.pentana.shared.presentation

// One thread image, keyed by its message id.
class SupportImageEntry(val messageId: Long, val image: SupportImage)
