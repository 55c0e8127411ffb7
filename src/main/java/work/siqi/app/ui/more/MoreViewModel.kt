/*
 * Holds a fixed catalogue of module entries and publishes it to the UI as a read-only StateFlow.
 * The list is built once when the view model is created, and nothing in this class replaces it, so
 * collectors always see the same twelve entries. Each entry pairs a route string with a title,
 * description, badge and category. Entries that share a category sit in one contiguous run, so the
 * order of the list also sets the grouping.
 */
package work.siqi.app.ui.more

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MoreViewModel @Inject constructor() : ViewModel() {
    /**
     * Categories come in runs: three entries under AI 核心模块, four under 工程与连接, four under 扩展与自动化
     * and one under 系统偏好. A consumer can split the list into sections in one ordered pass. Every
     * route value is distinct, and the badge is a short tag shown beside the longer description.
     */
    private val _entries = MutableStateFlow(
        listOf(
            MoreModuleEntry(
                route = "providers",
                title = "供应商与模型管理",
                description = "Android Keystore AES/GCM 密钥加密、连接测试与模型刷新",
                badge = "密钥加密",
                category = "AI 核心模块"
            ),
            MoreModuleEntry(
                route = "projects",
                title = "项目空间",
                description = "专属 System Prompt、知识备注与关联会话继承管理",
                badge = "专属上下文",
                category = "AI 核心模块"
            ),
            MoreModuleEntry(
                route = "tool-calling",
                title = "AI 工具调用测试台",
                description = "8 项内置工具、JSON Schema 校验、高危确认与 Room 执行记录",
                badge = "8 项工具",
                category = "AI 核心模块"
            ),
            MoreModuleEntry(
                route = "dev",
                title = "开发者工具箱",
                description = "Logcat、设备 JSON、HTTP 请求测试器、JSON、正则高亮、颜色、dp/px 与无线 ADB",
                badge = "8 项调试",
                category = "工程与连接"
            ),
            MoreModuleEntry(
                route = "root",
                title = "Root 高级工具中心",
                description = "三态校验、Shell 危险拦截、冻结/解冻、Hosts 备份回滚、自启与审计日志",
                badge = "安全审计",
                category = "工程与连接"
            ),
            MoreModuleEntry(
                route = "ssh",
                title = "SSH 远程终端与 SFTP",
                description = "JSch 0.2.x、Keystore 加密凭据、指纹确认、xterm 终端与 SFTP 浏览",
                badge = "SSH2/SFTP",
                category = "工程与连接"
            ),
            MoreModuleEntry(
                route = "lan",
                title = "局域网设备管理",
                description = "mDNS / ARP / 并发 Ping 扫描、端口速查、Wake-on-LAN 与一键 SSH",
                badge = "mDNS/WOL",
                category = "工程与连接"
            ),
            MoreModuleEntry(
                route = "workflow",
                title = "可视化工作流",
                description = "Compose Canvas 节点拖拽连线、拓扑序执行、失败标红重试与 3 套示例",
                badge = "画布编排",
                category = "扩展与自动化"
            ),
            MoreModuleEntry(
                route = "plugins",
                title = "插件扩展管理",
                description = "PluginHost、3 个内置真实插件、受限脚本描述与启停/卸载管理",
                badge = "3 内置",
                category = "扩展与自动化"
            ),
            MoreModuleEntry(
                route = "widgets",
                title = "桌面小组件",
                description = "Glance 2x2 AI 快捷、4x1 快速笔记、2x2 番茄钟状态与添加引导",
                badge = "3 款组件",
                category = "扩展与自动化"
            ),
            MoreModuleEntry(
                route = "tasks",
                title = "后台任务与状态中心",
                description = "WorkManager 实时状态/取消/重试、Room 记录与前台通知进度",
                badge = "实时监控",
                category = "扩展与自动化"
            ),
            MoreModuleEntry(
                route = "settings",
                title = "应用设置",
                description = "温度/maxTokens/系统提示词模板、主题切换与密钥轮换",
                badge = "持久化",
                category = "系统偏好"
            )
        )
    )
    /**
     * asStateFlow gives callers a view they cannot write to; a new collector gets the current list
     * at once, which here is always the initial one.
     */
    val entries: StateFlow<List<MoreModuleEntry>> = _entries.asStateFlow()
}
