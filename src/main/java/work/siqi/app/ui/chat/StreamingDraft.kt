/*
 * The assistant reply that is still streaming: the id of the message it will be saved under, the
 * text received so far, and whether it comes from the local simulated provider.
 */
package work.siqi.app.ui.chat

data class StreamingDraft(
    val messageId: String,
    val content: String,
    val isSimulated: Boolean
)
