/*
 * Validation outcome: one error message per failing field name, plus the parsed port.
 */
package work.siqi.app.core.ssh

data class SshHostValidationResult(
    val isValid: Boolean,
    val fieldErrors: Map<String, String> = emptyMap(),
    val parsedPort: Int? = null,
) {
    val firstErrorMessage: String? get() = fieldErrors.values.firstOrNull()
}
