package my.silentmode.pentana.shared.model

import kotlinx.serialization.Serializable

/**
 * Envelope for `{ "data": <payload> }` bodies.
 */
@Serializable
data class DataEnvelope<T>(val data: T)
