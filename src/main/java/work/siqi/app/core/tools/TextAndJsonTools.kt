/*
 * Text, JSON, Base64, URL and timestamp helpers, all stateless and each returning a value or
 * result object built only from its input. JSON input is always parsed by the strict compact
 * instance and only re-encoded by the pretty one when asked. The case-conversion modes share one
 * word splitter. The two timestamp directions share one formatter, so a readable string produced
 * by one direction can be parsed back by the other.
 */
package work.siqi.app.core.tools

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import kotlin.math.absoluteValue
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import work.siqi.app.core.TokenEstimator

object TextAndJsonTools {
    @OptIn(ExperimentalSerializationApi::class)
    private val prettyJson = Json {
        prettyPrint = true
        prettyPrintIndent = "  "
        isLenient = false
    }

    /**
     * Parses every JSON input, including the pretty path, and also produces single-line output.
     */
    private val compactJson = Json {
        prettyPrint = false
        isLenient = false
    }

    /**
     * Joined pieces count as one word, so "don't", "snake_case" and "well-known" each add 1, while
     * "a--b" counts as 2.
     */
    private val englishWordRegex = Regex("[A-Za-z0-9]+(?:['_-][A-Za-z0-9]+)*")
    /**
     * Any run of characters other than ASCII letters, digits or the listed ideograph range acts as
     * a separator.
     */
    private val splitWordsRegex = Regex("[^A-Za-z0-9\\u4E00-\\u9FFF]+")
    private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    fun analyzeText(text: String): TextStats {
        if (text.isEmpty()) {
            return TextStats(0, 0, 0, 0, 0, 0, 0)
        }

        val charCount = text.length
        val charCountNoWhitespace = text.count { !it.isWhitespace() }
        val cjkCount = text.count { it.isCjkChar() }
        val englishWordCount = englishWordRegex.findAll(text).count()
        // lines() splits on \n, \r\n and \r, and a trailing break yields an extra empty line:
        // "a\n" counts as 2.
        val lineCount = text.lines().size
        // Counted in UTF-8, so an ideograph usually adds 3 bytes while an ASCII letter adds 1.
        val byteCount = text.toByteArray(StandardCharsets.UTF_8).size
        val tokenEstimate = TokenEstimator.estimate(text)

        return TextStats(
            totalChars = charCount,
            nonWhitespaceChars = charCountNoWhitespace,
            cjkChars = cjkCount,
            englishWords = englishWordCount,
            lineCount = lineCount,
            utf8Bytes = byteCount,
            estimatedTokens = tokenEstimate
        )
    }

    /**
     * Every mode except UPPER and LOWER works line by line and rejoins with "\n", so \r\n endings
     * come back as \n.
     */
    fun transformCase(text: String, mode: TextCaseMode): String {
        if (text.isEmpty()) return ""
        return when (mode) {
            TextCaseMode.UPPER -> text.uppercase(Locale.ROOT)
            TextCaseMode.LOWER -> text.lowercase(Locale.ROOT)
            // Splits on single spaces only, so repeated spaces survive, and only the first
            // character of each piece changes: "hELLO" becomes "HELLO".
            TextCaseMode.TITLE -> text
                .lines()
                .joinToString("\n") { line ->
                    line.split(" ").joinToString(" ") { part ->
                        part.replaceFirstChar { char -> char.titlecase(Locale.ROOT) }
                    }
                }
            // Example: "user_name ID" splits into user, name, ID and becomes "userNameId".
            TextCaseMode.CAMEL -> text
                .lines()
                .joinToString("\n") { line ->
                    val words = extractIdentifierWords(line)
                    // A line with no word characters is kept verbatim instead of becoming empty.
                    if (words.isEmpty()) {
                        line
                    } else {
                        words
                            .mapIndexed { index, raw ->
                                val w = raw.lowercase(Locale.ROOT)
                                if (index == 0) {
                                    w
                                } else {
                                    w.replaceFirstChar { c -> c.titlecase(Locale.ROOT) }
                                }
                            }
                            .joinToString("")
                    }
                }
            // Example: "userName Id" splits into user, Name, Id and becomes "user_name_id".
            TextCaseMode.SNAKE -> text
                .lines()
                .joinToString("\n") { line ->
                    val words = extractIdentifierWords(line)
                    if (words.isEmpty()) {
                        line
                    } else {
                        words.joinToString("_") { it.lowercase(Locale.ROOT) }
                    }
                }
        }
    }

    fun deduplicateLines(
        text: String,
        trimLines: Boolean = false,
        ignoreEmpty: Boolean = false
    ): DeduplicateResult {
        if (text.isEmpty()) {
            return DeduplicateResult("", 0, 0, 0)
        }

        val originalLines = text.lines()
        // Comparison uses the possibly trimmed line, and only the first occurrence is emitted, in
        // original order.
        val seen = linkedSetOf<String>()
        val deduplicated = mutableListOf<String>()

        originalLines.forEach { line ->
            val finalLine = if (trimLines) line.trim() else line
            // Skipped empty lines still count in inputLines, so they also show up in removedLines.
            if (ignoreEmpty && finalLine.isEmpty()) return@forEach

            if (seen.add(finalLine)) {
                deduplicated += finalLine
            }
        }

        val output = deduplicated.joinToString("\n")
        return DeduplicateResult(
            output = output,
            inputLines = originalLines.size,
            outputLines = deduplicated.size,
            removedLines = (originalLines.size - deduplicated.size).coerceAtLeast(0)
        )
    }

    fun formatJson(raw: String, pretty: Boolean = true): JsonFormatResult {
        val input = raw.trim()
        if (input.isEmpty()) {
            return JsonFormatResult.Invalid("请输入 JSON 内容")
        }

        return try {
            // Any parse or encode exception is caught below and reported as Invalid, never thrown.
            val parsed = compactJson.parseToJsonElement(input)
            val formatted = if (pretty) {
                prettyJson.encodeToString(JsonElement.serializer(), parsed)
            } else {
                compactJson.encodeToString(JsonElement.serializer(), parsed)
            }
            // Objects report their key count and arrays their element count; any primitive, null
            // included, reports 1.
            val meta = when (parsed) {
                is JsonObject -> "Object" to parsed.size
                is JsonArray -> "Array" to parsed.size
                is JsonPrimitive -> "Primitive" to 1
            }
            JsonFormatResult.Valid(
                formatted = formatted,
                rootType = meta.first,
                itemCount = meta.second,
                estimatedTokens = TokenEstimator.estimate(formatted)
            )
        } catch (error: Exception) {
            JsonFormatResult.Invalid("JSON 语法校验失败：${error.message ?: "格式无效"}")
        }
    }

    fun base64Encode(input: String, urlSafe: Boolean = false): String {
        val bytes = input.toByteArray(StandardCharsets.UTF_8)
        return if (urlSafe) {
            // Only the URL-safe form drops "=" padding; the standard form keeps it.
            Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        } else {
            Base64.getEncoder().encodeToString(bytes)
        }
    }

    fun base64Decode(input: String, urlSafe: Boolean = false): Result<String> {
        // trim only strips the ends, so embedded line breaks are removed separately to accept
        // wrapped input.
        val cleaned = input.trim().replace("\n", "").replace("\r", "")
        if (cleaned.isEmpty()) return Result.success("")

        val firstAttempt = runCatching {
            val bytes = if (urlSafe) {
                Base64.getUrlDecoder().decode(cleaned)
            } else {
                Base64.getDecoder().decode(cleaned)
            }
            String(bytes, StandardCharsets.UTF_8)
        }
        // Only Base64 decoding can fail here; bytes that are not valid UTF-8 become replacement
        // characters. If both alphabets fail, the second failure is returned.
        if (firstAttempt.isSuccess) return firstAttempt

        // Retry with the other Base64 alphabet
        return runCatching {
            val bytes = if (urlSafe) {
                Base64.getDecoder().decode(cleaned)
            } else {
                Base64.getUrlDecoder().decode(cleaned)
            }
            String(bytes, StandardCharsets.UTF_8)
        }
    }

    fun urlEncode(input: String): String {
        // URLEncoder uses form encoding, where spaces become "+"; a literal "+" was already
        // escaped as %2B, so this replace only affects spaces.
        return URLEncoder.encode(input, StandardCharsets.UTF_8.name()).replace("+", "%20")
    }

    fun urlDecode(input: String): Result<String> {
        return runCatching {
            // Decoding turns "+" into a space; a malformed % escape throws and ends up as a failed
            // Result.
            URLDecoder.decode(input, StandardCharsets.UTF_8.name())
        }
    }

    fun timestampToReadable(
        rawTimestamp: String,
        forceMillis: Boolean? = null,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): Result<Pair<String, String>> {
        return runCatching {
            val timestamp = rawTimestamp.trim().toLongOrNull()
                ?: throw IllegalArgumentException("请输入有效的整数时间戳")

            // Without an explicit choice, values this large are taken as milliseconds
            val useMillis = forceMillis ?: (timestamp.absoluteValue >= 100_000_000_000L)
            // With no override, 1_700_000_000 is read as seconds and 1_700_000_000_000 as
            // milliseconds; negative values use their magnitude.
            val instant = if (useMillis) {
                Instant.ofEpochMilli(timestamp)
            } else {
                Instant.ofEpochSecond(timestamp)
            }

            // The first value is local wall time in zoneId, and the second is ISO-8601 in UTC from
            // Instant.toString.
            val readable = LocalDateTime.ofInstant(instant, zoneId).format(dateTimeFormatter)
            val isoUtc = instant.toString()
            readable to isoUtc
        }
    }

    fun readableToTimestamp(rawDate: String, zoneId: ZoneId = ZoneId.systemDefault()): Result<Pair<Long, Long>> {
        return runCatching {
            val input = rawDate.trim()
            if (input.isEmpty()) {
                throw IllegalArgumentException("请输入日期时间")
            }

            val instant = when {
                // Instant.parse needs an offset or Z, so a T form without a zone fails into the
                // Result.
                input.contains('T') -> Instant.parse(input)
                // A bare yyyy-MM-dd date is taken as midnight in zoneId.
                input.length == 10 && input[4] == '-' && input[7] == '-' -> {
                    LocalDateTime.parse("$input 00:00:00", dateTimeFormatter)
                        .atZone(zoneId)
                        .toInstant()
                }
                else -> {
                    // Slash-separated dates are accepted, but the full zero-padded "yyyy-MM-dd
                    // HH:mm:ss" shape is still required.
                    val normalized = input.replace('/', '-')
                    LocalDateTime.parse(normalized, dateTimeFormatter)
                        .atZone(zoneId)
                        .toInstant()
                }
            }

            // epochSecond drops the sub-second part, while the millisecond value keeps it.
            val seconds = instant.epochSecond
            val millis = instant.toEpochMilli()
            seconds to millis
        }
    }

    /**
     * A space is inserted only where a lowercase letter or digit is followed by a capital, so
     * capital runs stay together: "parseJSONValue" gives parse, JSONValue.
     */
    private fun extractIdentifierWords(line: String): List<String> {
        return splitWordsRegex
            .split(line.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2"))
            .filter { it.isNotBlank() }
    }

    /**
     * Tests single UTF-16 chars, so characters outside the Basic Multilingual Plane are never
     * counted.
     */
    private fun Char.isCjkChar(): Boolean {
        return this in '\u4E00'..'\u9FFF' ||
            this in '\u3400'..'\u4DBF' ||
            this in '\u3000'..'\u303F' ||
            this in '\uFF00'..'\uFFEF'
    }
}
