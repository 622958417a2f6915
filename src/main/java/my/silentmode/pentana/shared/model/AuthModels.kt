/*
 * Serializable shapes for the sign-in exchange, the user, the notifications unread count and the
 * latest Android release, with snake_case JSON keys mapped through @SerialName.
 */
package my.silentmode.pentana.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The defaults let a reply without nickname or is_admin still decode, as a non-admin user with no
 * nickname.
 */
@Serializable
data class UserDto(
    val id: Long,
    val name: String,
    val nickname: String? = null,
    @SerialName("is_admin") val isAdmin: Boolean = false,
)

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    @SerialName("device_name") val deviceName: String,
)

/**
 * Both fields are required, so a reply missing either fails to decode.
 */
@Serializable
data class LoginResponse(val token: String, val user: UserDto)

/** Only the unread count of the notifications page is read. */
@Serializable
data class NotificationsPageDto(@SerialName("unread_count") val unreadCount: Int)

@Serializable
data class AndroidReleaseDto(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String,
    @SerialName("download_url") val downloadUrl: String,
)
