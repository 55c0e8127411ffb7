/*
 * Message delivery states, each with the value used in storage and a display label.
 */
package work.siqi.app.domain.model

enum class MessageStatus(
    val storageValue: String,
    val displayName: String
) {
    SENDING("sending", "发送中"),
    SENT("sent", "已发送"),
    FAILED("failed", "发送失败");

    companion object {
        fun fromStorageValue(value: String): MessageStatus {
            // After lowercasing, the extra value "streaming" also reads as SENDING, and any
            // unrecognised value reads as SENT.
            return when (value.lowercase()) {
                FAILED.storageValue -> FAILED
                "streaming", SENDING.storageValue -> SENDING
                else -> SENT
            }
        }
    }
}
