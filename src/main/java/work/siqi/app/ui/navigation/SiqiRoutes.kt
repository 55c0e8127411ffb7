/*
 * Holds the app's navigation route strings, the builders that fill their argument slots, the
 * bottom-bar tab list, and two lookups keyed by the current route. Builders turn an id or IP into
 * a concrete route string, and the `*_PATTERN` constants carry the same shapes with a named
 * placeholder whose name is repeated in the `*_ARG_*` constants. `resolveTopLevelRoute` maps any
 * route to the tab it belongs under, while `detailMetaForRoute` maps a route to fixed hero text.
 * Both lookups test exact equality or a string prefix in a fixed branch order, so a new route must
 * fit an existing prefix or get its own branch.
 */
package work.siqi.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build as FilledBuild
import androidx.compose.material.icons.filled.Folder as FilledFolder
import androidx.compose.material.icons.filled.GridView as FilledGridView
import androidx.compose.material.icons.filled.Memory as FilledMemory
import androidx.compose.material.icons.filled.SmartToy as FilledSmartToy
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.SmartToy
import work.siqi.app.ui.theme.SiqiNavItem

/**
 * Stateless holder; every member is a constant, a pure function, or a list built once when the
 * object is first touched.
 */
object SiqiRoutes {
    const val HOME = "home"
    /**
     * The placeholder text inside the braces is identical to CHAT_ARG_SESSION_ID, so renaming one
     * without the other breaks the link between pattern and argument name.
     */
    const val CHAT_PATTERN = "chat/{sessionId}"
    const val CHAT_ARG_SESSION_ID = "sessionId"
    /**
     * Same string that chat("default") produces.
     */
    const val CHAT_DEFAULT = "chat/default"
    const val PROVIDERS = "providers"
    const val PROJECTS = "projects"
    /**
     * Shares the "projects" prefix with PROJECTS, so both the list and any detail route are
     * grouped together by the lookups below.
     */
    const val PROJECT_DETAIL_PATTERN = "projects/{projectId}"
    const val PROJECT_ARG_ID = "projectId"

    /**
     * Inserts sessionId verbatim with no escaping; for example, chat("42") gives "chat/42", which
     * still begins with "chat" and so resolves to the HOME tab.
     */
    fun chat(sessionId: String): String = "chat/$sessionId"
    fun projectDetail(projectId: String): String = "projects/$projectId"

    // Bottom navigation tabs
    const val TOOLS = "tools"
    /**
     * FILES and SYSTEM are matched only by exact equality in both lookups, so a future "files/..."
     * sub-route would fall through to the MORE tab.
     */
    const val FILES = "files"
    const val SYSTEM = "system"
    /**
     * MORE has no branch of its own in detailMetaForRoute, so it receives the generic fallback
     * text.
     */
    const val MORE = "more"

    // Tool sub routes
    const val TOOL_CALCULATOR = "tools/calculator"
    /**
     * Every tool sub-route begins with "tools/", which is what makes resolveTopLevelRoute keep the
     * TOOLS tab highlighted while one of them is open.
     */
    const val TOOL_TEXT = "tools/text"
    const val TOOL_RANDOM_PASSWORD = "tools/random"
    const val TOOL_UNIT_CONVERTER = "tools/unit"
    const val TOOL_CLIPBOARD = "tools/clipboard"
    const val TOOL_QR_CODE = "tools/qr"
    const val TOOL_TIMER = "tools/timer"

    /**
     * No "dev" branch exists in resolveTopLevelRoute, so DEV and each "dev/..." route resolve to
     * the MORE tab, while detailMetaForRoute gives them their own text by prefix.
     */
    const val DEV = "dev"
    const val DEV_LOGCAT = "dev/logcat"
    const val DEV_DEVICE_JSON = "dev/device-json"
    const val DEV_HTTP = "dev/http"
    const val DEV_JSON = "dev/json"
    const val DEV_REGEX = "dev/regex"
    const val DEV_COLOR = "dev/color"
    const val DEV_SCREEN = "dev/screen"
    const val DEV_ADB_WIFI = "dev/adb-wifi"

    /**
     * SETTINGS and ROOT also resolve to the MORE tab.
     */
    const val SETTINGS = "settings"
    const val ROOT = "root"

    // SSH 与局域网设备管理
    const val SSH = "ssh"
    /**
     * The query-parameter name, the placeholder in SSH_PATTERN and the literal in ssh() are the
     * same text and must change together.
     */
    const val SSH_ARG_PREFILL_IP = "prefillIp"
    const val SSH_PATTERN = "ssh?prefillIp={prefillIp}"
    /**
     * LAN is matched only exactly and resolves to the MORE tab.
     */
    const val LAN = "lan"

    fun ssh(prefillIp: String? = null): String {
        val ip = prefillIp?.trim().orEmpty()
        return if (ip.isEmpty()) SSH else "ssh?prefillIp=$ip"
    }

    // Sub detail pages
    const val TOOL_CALLING = "tool-calling"
    /**
     * These detail pages have no branch in resolveTopLevelRoute, so each of them resolves to the
     * MORE tab.
     */
    const val TASKS = "tasks"
    const val WORKFLOW = "workflow"
    const val PLUGINS = "plugins"
    const val WIDGETS = "widgets"

    val topLevelNavItems = listOf(
        SiqiNavItem(
            route = HOME,
            title = "工作台",
            icon = Icons.Outlined.SmartToy,
            selectedIcon = Icons.Filled.FilledSmartToy
        ),
        SiqiNavItem(
            route = TOOLS,
            title = "工具",
            icon = Icons.Outlined.Build,
            selectedIcon = Icons.Filled.FilledBuild
        ),
        SiqiNavItem(
            route = FILES,
            title = "文件",
            icon = Icons.Outlined.Folder,
            selectedIcon = Icons.Filled.FilledFolder
        ),
        SiqiNavItem(
            route = SYSTEM,
            title = "系统",
            icon = Icons.Outlined.Memory,
            selectedIcon = Icons.Filled.FilledMemory
        ),
        SiqiNavItem(
            route = MORE,
            title = "更多",
            icon = Icons.Outlined.GridView,
            selectedIcon = Icons.Filled.FilledGridView
        )
    )

    /**
     * Set of the five tab routes, built once from topLevelNavItems so the two cannot drift apart.
     * Membership is by exact string, so "tools/qr" is not in it even though it resolves to TOOLS.
     */
    val topLevelRoutes = topLevelNavItems.map { it.route }.toSet()

    /**
     * Checks the branches in order and returns the first match; null counts as HOME. Traces:
     * "projects/7" gives HOME, "tools/timer" gives TOOLS, "dev/http" gives MORE, and "lan" gives
     * MORE.
     */
    fun resolveTopLevelRoute(currentRoute: String?): String {
        return when {
            currentRoute == null -> HOME
            // The "chat" prefix has no slash, so it matches the filled route, the raw
            // CHAT_PATTERN, and any other route whose text merely starts with those four letters.
            // The "projects" prefix covers both the project list and project detail.
            currentRoute == HOME || currentRoute.startsWith("chat") || currentRoute == PROVIDERS || currentRoute.startsWith("projects") -> HOME
            // Requires the slash after "tools", so only true sub-routes match the prefix, and the
            // bare TOOLS route is caught by the equality check.
            currentRoute == TOOLS || currentRoute.startsWith("tools/") -> TOOLS
            currentRoute == FILES -> FILES
            currentRoute == SYSTEM -> SYSTEM
            else -> MORE
        }
    }

    /**
     * Returns a newly built RouteDetailMeta on every call, chosen by the first branch that
     * matches. Null is treated like HOME, and any route not listed (MORE, for example) gets the
     * generic else text.
     */
    fun detailMetaForRoute(currentRoute: String?): RouteDetailMeta {
        return when {
            currentRoute == null || currentRoute == HOME -> {
                RouteDetailMeta(
                    heroSubtitle = "AI 工作台与多会话",
                    heroTagLabel = "AI 核心",
                    heroDescription = "支持标题/消息全文模糊搜索、置顶、归档、重命名及自动标题提取，无缝联动供应商与项目空间。",
                    techHighlights = listOf(
                        "Room 持久化会话列表、置顶排序与归档分区",
                        "首条用户消息自动提取前 20 字生成会话标题",
                        "一键切换云端 Keystore 加密模型或本地模拟演示"
                    )
                )
            }
            // Uses the same slash-less "chat" prefix as resolveTopLevelRoute, so every session
            // route, whatever its id, shows this one text.
            currentRoute.startsWith("chat") -> {
                RouteDetailMeta(
                    heroSubtitle = "流式对话与长上下文压缩",
                    heroTagLabel = "AI 对话",
                    heroDescription = "内置 OpenAI 兼容 SSE 流式解析与轻量 Markdown 渲染，支持停止生成、失败重试、50 条分页加载及 80% 阈值自动压缩。",
                    techHighlights = listOf(
                        "增量流式渲染 + 完成后一次性落库，停止生成保留已输出内容",
                        "超过模型 contextWindow 80% 自动摘要，原文存 CompressedBackup 可随时撤销",
                        "401 鉴权错误直达供应商配置，模拟回复明确标注未联网"
                    )
                )
            }
            currentRoute == PROVIDERS -> {
                RouteDetailMeta(
                    heroSubtitle = "供应商、密钥与模型管理",
                    heroTagLabel = "密钥安全",
                    heroDescription = "预置 OpenAI / DeepSeek / Anthropic / Gemini / 本地模拟 5 套模板，支持 15s 真实连接测试与 /models 模型刷新。",
                    techHighlights = listOf(
                        "Android Keystore 生成 AES-256-GCM 密钥加密 API Key 后存 Room",
                        "支持密钥版本轮换与脱敏展示，绝不明文写入 DataStore",
                        "无 Key 刷新模型明确提示，提供一键「用模拟模型测试」入口"
                    )
                )
            }
            // The list route and every detail route share this text because both start with
            // "projects".
            currentRoute.startsWith("projects") -> {
                RouteDetailMeta(
                    heroSubtitle = "项目空间管理",
                    heroTagLabel = "项目空间",
                    heroDescription = "为不同工作主题维护专属 System Prompt 与 Knowledge 知识备注，新建项目会话自动继承上下文设定。",
                    techHighlights = listOf(
                        "项目列表支持增删改，删除项目自动保留历史会话",
                        "项目详情页直接配置专属提示词、知识备注并创建关联会话"
                    )
                )
            }
            // The exact check covers the tab itself and the "tools/" prefix covers the seven
            // sub-routes, mirroring resolveTopLevelRoute.
            currentRoute == TOOLS || currentRoute.startsWith("tools/") -> {
                RouteDetailMeta(
                    heroSubtitle = "日常工具箱（7 项离线工具）",
                    heroTagLabel = "离线工具",
                    heroDescription = "包含高精度计算器（Room 历史）、8 大类双向单位换算、ZXing 纯离线二维码、剪贴板 200 条历史、前台计时/番茄钟、SecureRandom 密码/随机数及文本工具。",
                    techHighlights = listOf(
                        "全部纯本地运行，零假按钮与占位提示",
                        "计时器与剪贴板历史使用标准 Android 前台 Service 透明通知",
                        "二维码采用 ZXing core + ZXing Android Embedded 免 GMS 离线方案"
                    )
                )
            }
            currentRoute == FILES -> {
                RouteDetailMeta(
                    heroSubtitle = "文件管理中心",
                    heroTagLabel = "文件管理",
                    heroDescription = "支持 MediaStore 分类、内部存储（MANAGE_EXTERNAL_STORAGE 引导）、SAF DocumentFile 授权目录与应用私有工作区。",
                    techHighlights = listOf(
                        "按图片/视频/音频/文档/压缩包/APK 筛选，支持搜索与多维排序",
                        "大文件复制/移动自动走 WorkManager（FileOperationWorker）展示实时进度",
                        "无权限时提供清晰引导页并优雅降级至 SAF，绝不静默失败"
                    )
                )
            }
            currentRoute == SYSTEM -> {
                RouteDetailMeta(
                    heroSubtitle = "系统信息与系统管理",
                    heroTagLabel = "系统诊断",
                    heroDescription = "采集 Build/RAM/StatFs/cpuinfo/电池/屏幕/网络/全部传感器/应用统计，集成缓存清理建议、存储 Top 10 分析、电池优化与应用/权限管理。",
                    techHighlights = listOf(
                        "系统信息每一项点击均可复制，支持一键导出文本分享",
                        "内存清理建议基于 UsageStats，绝不执行无 Root 强制杀进程",
                        "支持 PackageManager 应用打开/详情/卸载与本应用权限一键直达"
                    )
                )
            }
            // Prefix with a slash, as for tools, so "dev" and every "dev/..." route show this
            // text.
            currentRoute == DEV || currentRoute.startsWith("dev/") -> {
                RouteDetailMeta(
                    heroSubtitle = "开发者工具箱（8 项工程工具）",
                    heroTagLabel = "工程调试",
                    heroDescription = "内置 Logcat 实时日志、设备信息 JSON 导出、OkHttp 请求测试器（Room 历史）、JSON 格式化、正则高亮、颜色工具、dp/px 互算与无线 ADB 引导。",
                    techHighlights = listOf(
                        "HTTP 测试器真实发包并持久化完整请求历史至 Room",
                        "Logcat 检测 READ_LOGS 权限，给出 adb 命令并降级显示本进程日志",
                        "ADB over WiFi 实时检测开发者选项状态，无 Root 时明确标注受限"
                    )
                )
            }
            currentRoute == SETTINGS -> {
                RouteDetailMeta(
                    heroSubtitle = "推理参数与全局设置",
                    heroTagLabel = "全局设置",
                    heroDescription = "温度（0–1）、maxTokens、系统提示词模板（默认/简洁/详细/自定义）与三档主题实时持久化到 DataStore，发送时生效。",
                    techHighlights = listOf(
                        "支持 Enter 发送、SSE 流式与 80% 自动压缩开关",
                        "直连 Android Keystore AES/GCM 密钥轮换与供应商管理"
                    )
                )
            }
            currentRoute == ROOT -> {
                RouteDetailMeta(
                    heroSubtitle = "Root 高级工具中心",
                    heroTagLabel = "Root 进阶",
                    heroDescription = "三态 Root 检测（已 Root / 未 Root / 未知），提供 Shell 白名单与危险拦截、冻结解冻、Hosts 备份回滚、启动管理、CPU/电池只读及 Room 审计日志。",
                    techHighlights = listOf(
                        "无 Root 权限时全页展示降级说明并禁用所有提权按钮，绝不伪造结果",
                        "危险命令（rm -rf /、mkfs、dd 写块设备等）直接拦截并写入审计日志",
                        "Hosts 修改先备份原文件，写入失败自动回滚"
                    )
                )
            }
            // The "ssh?" prefix is needed because ssh() with an IP returns "ssh?prefillIp=...",
            // which fails the exact SSH check.
            currentRoute == SSH || currentRoute.startsWith("ssh?") -> {
                RouteDetailMeta(
                    heroSubtitle = "SSH 远程终端与 SFTP",
                    heroTagLabel = "远程终端",
                    heroDescription = "基于 JSch 0.2.x 实现真实 SSH2 会话、Keystore 加密凭据、TOFU 主机指纹首次确认存库、xterm 终端与 SFTP 文件浏览/上传/下载。",
                    techHighlights = listOf(
                        "密码与私钥口令由 Android Keystore AES-256-GCM 加密，绝不记录明文",
                        "支持 ↑↓ 历史、Ctrl+C (0x03)、Tab 与本地回环测试引导",
                        "超时、认证失败、指纹变更与主机不可达均给出明确中文报错"
                    )
                )
            }
            currentRoute == LAN -> {
                RouteDetailMeta(
                    heroSubtitle = "局域网设备管理",
                    heroTagLabel = "局域网",
                    heroDescription = "整合 NSD/mDNS 服务发现、/proc/net/arp 解析与并发子网 Ping（800ms 超时），支持厂商推断、端口速查（22/80/443/8080）、WOL 与一键 SSH。",
                    techHighlights = listOf(
                        "发送标准 102 字节 Wake-on-LAN Magic Packet 唤醒局域网主机",
                        "点击设备详情可一键跳转 SSH 新建主机并自动预填 IP"
                    )
                )
            }
            currentRoute == TOOL_CALLING -> {
                RouteDetailMeta(
                    heroSubtitle = "AI Tool Calling 执行引擎",
                    heroTagLabel = "工具调用",
                    heroDescription = "内置 8 项工具与 JSON Schema 参数校验，支持 30 秒超时控制、高危工具二次确认、对话中最多 5 轮自动回填续聊及 Room 执行记录。",
                    techHighlights = listOf(
                        "支持手动选工具、编辑 JSON 参数并查看原始结果",
                        "高危工具（http_get / timer_set）执行前强制弹窗确认"
                    )
                )
            }
            currentRoute == TASKS -> {
                RouteDetailMeta(
                    heroSubtitle = "后台任务与状态中心",
                    heroTagLabel = "后台调度",
                    heroDescription = "实时监控 WorkManager 同步/文件/定时任务状态，支持取消与重试、Room 持久化记录及前台 Service 通知进度。",
                    techHighlights = listOf(
                        "聚合展示排队/运行/成功/失败/已取消状态与实时进度条",
                        "支持启动前台进度 Service 在系统通知栏实时跟踪并随时取消"
                    )
                )
            }
            currentRoute == WORKFLOW -> {
                RouteDetailMeta(
                    heroSubtitle = "可视化自动化工作流",
                    heroTagLabel = "自动化",
                    heroDescription = "基于 Compose Canvas 手写轻量节点编辑器，支持节点拖拽、连线、拓扑序执行、失败标红重试与 3 套预置工作流。",
                    techHighlights = listOf(
                        "支持触发器 → AI 对话 → 工具调用 → 条件分支 → 输出 5 类节点",
                        "内置每日简报、文件整理助手、剪贴板转笔记 3 个开箱示例"
                    )
                )
            }
            currentRoute == PLUGINS -> {
                RouteDetailMeta(
                    heroSubtitle = "插件扩展管理",
                    heroTagLabel = "插件扩展",
                    heroDescription = "定义 PluginManifest 与 PluginHost，内置 3 个真实可用插件与受限声明式脚本描述；动态加载骨架如实标注待完善。",
                    techHighlights = listOf(
                        "内置番茄钟增强、剪贴板自动分类、每日一言 3 个可用插件",
                        "支持启用/禁用/运行/卸载，绝不伪装支持任意第三方 APK 插件"
                    )
                )
            }
            currentRoute == WIDGETS -> {
                RouteDetailMeta(
                    heroSubtitle = "桌面小组件（Glance）",
                    heroTagLabel = "桌面组件",
                    heroDescription = "注册 3 款 Jetpack Glance 小组件：2x2 AI 快捷、4x1 快速笔记、2x2 番茄钟状态，附预览、快速记事与系统添加引导。",
                    techHighlights = listOf(
                        "支持一键请求系统固定小组件（Android 8.0+）或手动刷新",
                        "快速笔记与 Room 实时同步，番茄钟组件联动前台计时服务"
                    )
                )
            }
            else -> {
                // Reached for MORE and for any route string no earlier branch recognises.
                RouteDetailMeta(
                    heroSubtitle = "扩展模块详情",
                    heroTagLabel = "已就绪",
                    heroDescription = "Clean Architecture + MVVM 架构与全模块功能已完成集成。",
                    techHighlights = listOf(
                        "独立 ui.<feature> 包结构，导航与数据流全链路贯通",
                        "平板/展开屏自动激活三栏式自适应布局"
                    )
                )
            }
        }
    }
}
