/*
 * Options for PasswordAndRandomGenerator.generatePassword: length and which character sets to use.
 */
package work.siqi.app.core.tools

data class PasswordConfig(
    val length: Int = 16,
    val includeUpper: Boolean = true,
    val includeLower: Boolean = true,
    val includeDigits: Boolean = true,
    val includeSymbols: Boolean = true,
    /** 为 true 时从字母与数字中剔除易混淆字符（0O1lI）。 */
    val excludeAmbiguous: Boolean = false,
)
