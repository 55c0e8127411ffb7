/*
 * Renders the chat screen's top-bar actions inside a row: two icon buttons and an overflow menu.
 * The caller owns every MutableState flag and shows the matching dialogs. This function only sets
 * those flags to true, or back to false for the menu. Each menu entry closes the menu first and
 * then calls the view model or a navigation callback. The project entry appears only while the
 * chat state holds a project.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
fun RowScope.ChatTopBarActions(
    showModelPicker: MutableState<Boolean>,
    showCompressionDialog: MutableState<Boolean>,
    showMoreMenu: MutableState<Boolean>,
    viewModel: ChatViewModel,
    onShowMessage: (String) -> Unit,
    onOpenProject: (String) -> Unit,
    chatState: State<ChatUiState>,
    onOpenToolCalling: () -> Unit,
    onOpenProviders: () -> Unit,
    showClearConfirm: MutableState<Boolean>,
) {
    // This button only raises showModelPicker. The caller must render the picker and reset the
    // flag when the picker closes.
    IconButton(
        onClick = {
            showModelPicker.value = true
        },
    ) {
        Icon(Icons.Default.Star, contentDescription = "选择模型")
    }
    // Like the picker button, this only raises a flag. The compression dialog and its work live
    // with the caller.
    IconButton(
        onClick = {
            showCompressionDialog.value = true
        },
    ) {
        Icon(Icons.Default.Refresh, contentDescription = "压缩上下文")
    }
    // The box anchors the overflow menu to its button.
    Box {
        IconButton(
            onClick = {
                showMoreMenu.value = true
            },
        ) {
            Icon(Icons.Default.MoreVert, contentDescription = "更多")
        }
        // The menu's visibility comes only from showMoreMenu. Tapping outside the menu resets the
        // flag, and every item's click resets it too.
        DropdownMenu(
            expanded = showMoreMenu.value,
            onDismissRequest = {
                showMoreMenu.value = false
            },
        ) {
            // The label reads enterToSend on each recomposition, so it shows the current send
            // mode. The toggle itself is left to the view model, which can report back through
            // onShowMessage.
            DropdownMenuItem(
                text = {
                    Text(
                        if (chatState.value.settings.enterToSend) "Enter 发送" else "Shift+Enter 发送",
                    )
                },
                onClick = {
                    showMoreMenu.value = false
                    viewModel.toggleEnterToSend(
                        onShowMessage,
                    )
                },
            )
            // Both !! reads below depend on this null check. The click reads the project again
            // when it fires, so it passes the id from the state at that moment.
            if (chatState.value.project != null) {
                DropdownMenuItem(
                    text = {
                        Text(
                            "工作区：" + chatState.value.project!!.name,
                        )
                    },
                    onClick = {
                        showMoreMenu.value = false
                        val project = chatState.value.project!!
                        onOpenProject.invoke(
                            project.id,
                        )
                    },
                    leadingIcon = {
                        Icon(Icons.Default.Home, contentDescription = null)
                    },
                )
            }
            DropdownMenuItem(
                text = {
                    Text("工具调用")
                },
                onClick = {
                    showMoreMenu.value = false
                    onOpenToolCalling.invoke()
                },
                leadingIcon = {
                    Icon(Icons.Default.Build, contentDescription = null)
                },
            )
            DropdownMenuItem(
                text = {
                    Text("模型提供商")
                },
                onClick = {
                    showMoreMenu.value = false
                    onOpenProviders.invoke()
                },
                leadingIcon = {
                    Icon(Icons.Default.Settings, contentDescription = null)
                },
            )
            // Clearing does not happen here. The item only closes the menu and raises
            // showClearConfirm, and the caller's confirmation dialog must do the actual clearing.
            DropdownMenuItem(
                text = {
                    Text("清空对话")
                },
                onClick = {
                    showMoreMenu.value = false
                    showClearConfirm.value = true
                },
                leadingIcon = {
                    Icon(Icons.Default.Delete, contentDescription = null)
                },
            )
        }
    }
}
