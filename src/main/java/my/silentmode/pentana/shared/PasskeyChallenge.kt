package my.silentmode.pentana.shared

/**
 * A passkey challenge: the opaque [state] and the WebAuthn [publicKeyJson].
 */
data class PasskeyChallenge(
    val state: String,
    val publicKeyJson: String,
)
