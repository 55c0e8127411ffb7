/*
 * Declares the fixed catalogue of eight built-in tools that the tool-calling layer can offer. Each
 * tool name is a string constant, and that same constant is the name field of its ToolSpec in all,
 * so code matching a call by name and code reading the specs share one spelling. Each spec pairs
 * the name with a display name, a description, a permission text, a confirmation flag, typed
 * parameters and an example JSON input whose keys match the declared parameter names.
 */
package work.siqi.app.core.toolcalling

/**
 * A singleton object, so all is built once when the object is first used, and every caller shares
 * the same list.
 */
object BuiltInToolSpecs {
    /**
     * Name of the first spec in all; its one parameter, include_storage, is an optional boolean,
     * so a call for this tool needs no argument at all.
     */
    const val TOOL_GET_DEVICE_INFO = "get_device_info"   // 读取设备信息（安全）
    /**
     * Name of a spec whose single parameter, path, is a required string; unlike dir in list_files,
     * it is not given allowEmpty = true.
     */
    const val TOOL_READ_FILE = "read_file"               // 沙箱读文件（路径白名单）
    /**
     * Name of the spec whose only parameter, dir, is optional and marked allowEmpty = true; its
     * example input passes an empty string, which the description equates with the sandbox root.
     */
    const val TOOL_LIST_FILES = "list_files"             // 沙箱列目录（路径白名单）
    /**
     * Name of the spec taking one required string, expression; the whole expression travels as
     * text, so its grammar is stated in the description rather than by the parameter type.
     */
    const val TOOL_CALCULATOR = "calculator"             // 本地计算器（安全）
    /**
     * Name of one of only two specs in all with requiresConfirmation set to true; its timeout
     * range of 1 to 25 and default of 15 appear only in the description text, not in any
     * ToolParameterSpec field.
     */
    const val TOOL_HTTP_GET = "http_get"                 // 网络请求 GET（高危，执行前需确认）
    /**
     * Name of the spec with one required string parameter, text, and requiresConfirmation set to
     * false.
     */
    const val TOOL_SHELL_ECHO = "shell_echo"             // 受限文本回显（禁止真实 Shell 执行）
    /**
     * Name of the only spec with two required parameters, title and content; tags is optional, may
     * be empty, and is a single comma-separated string rather than a list.
     */
    const val TOOL_NOTE_SAVE = "note_save"               // Room 快速笔记保存（写库）
    /**
     * Name of the second spec that needs confirmation; the 1 to 86400 bound on seconds (one day)
     * lives only in its description, label may be empty, and auto_start is an optional boolean.
     */
    const val TOOL_TIMER_SET = "timer_set"               // 设置 N 秒倒计时（高危，执行前需确认）

    /**
     * Callers iterating all see the specs in this order, and each parameter list follows the key
     * order of its example, e.g. timer_set declares seconds, label and auto_start, and its example
     * gives 300, a label and true. The six specs that need no confirmation set
     * requiresConfirmation = false explicitly.
     */
    val all: List<ToolSpec> = listOf(
        ToolSpec(
            name = TOOL_GET_DEVICE_INFO,
            displayName = "获取设备信息",
            description = "只读获取当前 Android 设备型号、系统版本、CPU ABI 与内存/应用存储概览。",
            permissionDeclaration = "只读设备基础信息（安全·免确认）",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "include_storage",
                    type = ToolParamType.BOOLEAN,
                    description = "是否包含应用沙箱目录可用空间信息（默认 true）",
                    required = false
                )
            ),
            sampleArgumentsJson = """{"include_storage": true}"""
        ),
        ToolSpec(
            name = TOOL_READ_FILE,
            displayName = "读取沙箱文件",
            description = "读取应用私有沙箱目录（filesDir / cacheDir）内白名单路径下的 UTF-8 文本文件，禁止路径穿越。",
            permissionDeclaration = "应用私有沙箱只读访问（路径白名单保护）",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "path",
                    type = ToolParamType.STRING,
                    description = "相对于应用沙箱根目录的路径（例如 notes/readme.txt 或 workspace/demo.md）",
                    required = true
                )
            ),
            sampleArgumentsJson = """{"path": "workspace/readme.txt"}"""
        ),
        ToolSpec(
            name = TOOL_LIST_FILES,
            displayName = "列出沙箱目录",
            description = "列出应用私有沙箱目录（filesDir）下指定相对子目录的文件与文件夹。",
            permissionDeclaration = "应用私有沙箱目录只读（路径白名单保护）",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "dir",
                    type = ToolParamType.STRING,
                    description = "相对于应用沙箱根目录的子目录路径，留空表示沙箱根目录",
                    required = false,
                    allowEmpty = true
                )
            ),
            sampleArgumentsJson = """{"dir": ""}"""
        ),
        ToolSpec(
            name = TOOL_CALCULATOR,
            displayName = "表达式计算器",
            description = "使用本地高精度表达式引擎计算四则运算、括号与幂运算。",
            permissionDeclaration = "纯本地数学计算（安全·免确认）",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "expression",
                    type = ToolParamType.STRING,
                    description = "待计算数学表达式，例如 (128 + 256) * 3.5",
                    required = true
                )
            ),
            sampleArgumentsJson = """{"expression": "(128 + 256) * 3.5"}"""
        ),
        ToolSpec(
            name = TOOL_HTTP_GET,
            displayName = "HTTP GET 请求",
            description = "向指定 HTTP/HTTPS 地址发起 GET 请求并返回状态码与截断后的响应正文。",
            permissionDeclaration = "高危·发起外部网络请求（执行前需用户确认）",
            requiresConfirmation = true,
            parameters = listOf(
                ToolParameterSpec(
                    name = "url",
                    type = ToolParamType.STRING,
                    description = "目标 URL（必须以 http:// 或 https:// 开头）",
                    required = true
                ),
                ToolParameterSpec(
                    name = "timeout_sec",
                    type = ToolParamType.INTEGER,
                    description = "单次请求超时秒数（1–25，默认 15）",
                    required = false
                )
            ),
            sampleArgumentsJson = """{"url": "https://httpbin.org/get", "timeout_sec": 10}"""
        ),
        ToolSpec(
            name = TOOL_SHELL_ECHO,
            displayName = "受限文本回显",
            description = "安全受限回显工具：仅原样回显输入文本，严禁且不会调用任何真实系统 Shell。",
            permissionDeclaration = "受限文本回显（禁止真实 Shell 执行）",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "text",
                    type = ToolParamType.STRING,
                    description = "要回显的纯文本内容",
                    required = true
                )
            ),
            sampleArgumentsJson = """{"text": "Hello from Example Tool Calling!"}"""
        ),
        ToolSpec(
            name = TOOL_NOTE_SAVE,
            displayName = "保存快速笔记",
            description = "将标题与正文保存至本地 Room 快速笔记库（同时同步至 4x1 桌面快速笔记小组件）。",
            permissionDeclaration = "写入本地 Room 快速笔记数据库",
            requiresConfirmation = false,
            parameters = listOf(
                ToolParameterSpec(
                    name = "title",
                    type = ToolParamType.STRING,
                    description = "笔记标题",
                    required = true
                ),
                ToolParameterSpec(
                    name = "content",
                    type = ToolParamType.STRING,
                    description = "笔记正文内容",
                    required = true
                ),
                ToolParameterSpec(
                    name = "tags",
                    type = ToolParamType.STRING,
                    description = "可选标签（逗号分隔，如 AI,待办）",
                    required = false,
                    allowEmpty = true
                )
            ),
            sampleArgumentsJson = """{"title": "会议纪要", "content": "今日完成 P5/P6/P7 集成与离线单测验证。", "tags": "工作,AI"}"""
        ),
        ToolSpec(
            name = TOOL_TIMER_SET,
            displayName = "设置倒计时器",
            description = "配置倒计时时长（秒），并可选择立即启动应用前台计时器服务与通知提醒。",
            permissionDeclaration = "高危·启动前台计时器与系统通知（执行前需用户确认）",
            requiresConfirmation = true,
            parameters = listOf(
                ToolParameterSpec(
                    name = "seconds",
                    type = ToolParamType.INTEGER,
                    description = "倒计时秒数（1–86400）",
                    required = true
                ),
                ToolParameterSpec(
                    name = "label",
                    type = ToolParamType.STRING,
                    description = "计时器备注标签（可选）",
                    required = false,
                    allowEmpty = true
                ),
                ToolParameterSpec(
                    name = "auto_start",
                    type = ToolParamType.BOOLEAN,
                    description = "是否立即启动前台倒计时服务（默认 true）",
                    required = false
                )
            ),
            sampleArgumentsJson = """{"seconds": 300, "label": "站立拉伸提醒", "auto_start": true}"""
        ),
    )
}
