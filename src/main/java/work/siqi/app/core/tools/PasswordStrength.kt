/*
 * Password strength grades by estimated entropy, with a display label and a 0..1 score for the
 * strength bar.
 */
package work.siqi.app.core.tools

enum class PasswordStrength(val label: String, val score: Float) {
    /** 熵 < 40 bit */
    WEAK("弱", 0.25f),
    /** 40 ≤ 熵 < 60 bit */
    MEDIUM("中等", 0.5f),
    /** 60 ≤ 熵 < 85 bit */
    STRONG("强", 0.75f),
    /** 熵 ≥ 85 bit */
    VERY_STRONG("极强", 1f),
}
