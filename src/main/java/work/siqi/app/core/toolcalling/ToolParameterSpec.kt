package work.siqi.app.core.toolcalling

/**
 * 工具参数规范，由 [ToolRegistryCatalog] 用于校验工具调用参数的 JSON。
 */
data class ToolParameterSpec(
    /** 参数名，对应 JSON 字段 key */
    val name: String,
    val type: ToolParamType,
    /** 参数介绍 */
    val description: String,
    /** 是否必填；缺失或为 null 均视为缺失 */
    val required: Boolean = false,
    /** 当 [required] 为 true 时，是否允许空白字符串 */
    val allowEmpty: Boolean = false,
)
