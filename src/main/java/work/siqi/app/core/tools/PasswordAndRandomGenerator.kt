/*
 * Generates passwords and random integers from a shared SecureRandom, which every public method
 * also accepts as a parameter. Password generation validates the config, builds one character set
 * per enabled category, takes one character from each set, fills the rest from the joined pool and
 * shuffles. It then scores entropy with the same helper and thresholds used to score arbitrary
 * strings. Random-number generation validates the bounds and uses rejection sampling for each
 * value; without duplicates it instead shuffles part of a listed range or collects values into a
 * set.
 */
package work.siqi.app.core.tools

import java.security.SecureRandom
import kotlin.math.ln

/**
 * 安全实用工具：密码生成 / 随机数生成。
 *
 * 本对象只持有纯算法能力，所有随机数均尝试使用 [SecureRandom]。
 */
object PasswordAndRandomGenerator {

    private const val UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private const val LOWER = "abcdefghijklmnopqrstuvwxyz"
    private const val DIGITS = "0123456789"
    private const val SYMBOLS = "!@#\$%^&*()-_=+[]{}|;:,.<>?"
    private const val AMBIGUOUS = "0O1lI"

    private val secureRandom = SecureRandom()

    // region 密码生成

    /**
     * 按 [config] 生成密码。
     *
     * 生成步骤：
     * 1. 按开关拼出字符池；若 [PasswordConfig.excludeAmbiguous] 剔除易混淆字符；
     * 2. 先在每个启用字符集内各随机采样一位以满足"每种字符集至少出现一次"；
     * 3. 用 [SecureRandom] 填充剩余位置并整体洗牌；
     * 4. 估算熵 `log2(pool_size ^ length)`，并以阈值分级。
     *
     * @param random 随机源，可注入。
     */
    @Suppress("ReturnCount")
    fun generatePassword(
        config: PasswordConfig,
        random: SecureRandom = secureRandom,
    ): Result<GeneratedPassword> {
        // Invalid input is returned as Result.failure rather than thrown.
        if (config.length !in 4..128) {
            return Result.failure(IllegalArgumentException("密码长度需在 4 到 128 位之间"))
        }
        // A set left empty by filtering is dropped, so nextInt never receives a zero bound.
        // Symbols pass unfiltered.
        val sets = buildList {
            if (config.includeUpper) add(filterAmbiguous(UPPER, config))
            if (config.includeLower) add(filterAmbiguous(LOWER, config))
            if (config.includeDigits) add(filterAmbiguous(DIGITS, config))
            if (config.includeSymbols) add(SYMBOLS)
        }.filter { it.isNotEmpty() }
        if (sets.isEmpty()) {
            return Result.failure(IllegalArgumentException("请至少勾选一种字符集"))
        }
        val pool = sets.joinToString(separator = "")
        val chars = CharArray(config.length)
        var idx = 0
        // 每个字符集至少一位
        for (set in sets) {
            // With at most four sets and a minimum length of four, the guaranteed picks always
            // fit.
            if (idx >= config.length) break
            val pick = set[random.nextInt(set.length)]
            chars[idx++] = pick
        }
        // 余量从 pool 均匀采样
        while (idx < config.length) {
            chars[idx++] = pool[random.nextInt(pool.length)]
        }
        // Fisher–Yates 洗牌
        for (i in chars.lastIndex downTo 1) {
            // Without this shuffle, the first positions would always hold one character per
            // enabled category, in a fixed order.
            val j = random.nextInt(i + 1)
            val tmp = chars[i]
            chars[i] = chars[j]
            chars[j] = tmp
        }
        val password = String(chars)
        // The score uses the full pool size. For example, length 16 with a 62-character pool gives
        // 16 × log2(62) ≈ 95.3 bits, which is VERY_STRONG.
        val entropyBits = evaluateEntropyBits(config.length, pool.length)
        val strength = classifyStrength(entropyBits)
        return Result.success(GeneratedPassword(password, entropyBits, strength, pool.length))
    }

    private fun filterAmbiguous(set: String, config: PasswordConfig): String =
        if (!config.excludeAmbiguous) set else set.filter { it !in AMBIGUOUS }

    /** 以 log2(pool^length) 估算熵。 */
    fun evaluateEntropyBits(length: Int, poolSize: Int): Double =
        if (length <= 0 || poolSize <= 1) 0.0
        else length * (ln(poolSize.toDouble()) / ln(2.0))

    /**
     * 对任意字符串强度评估。
     */
    fun evaluatePasswordStrength(password: String): Pair<Double, PasswordStrength> {
        if (password.isEmpty()) return 0.0 to PasswordStrength.WEAK
        var pool = 0
        if (password.any { it in 'a'..'z' }) pool += 26
        if (password.any { it in 'A'..'Z' }) pool += 26
        if (password.any { it in '0'..'9' }) pool += 10
        // Any character that is not a letter or digit adds 26, the size of SYMBOLS. Non-ASCII
        // letters add nothing, so a string made only of them gets pool 1 and 0 bits.
        if (password.any { !it.isLetterOrDigit() }) pool += 26
        val bits = evaluateEntropyBits(password.length, pool.coerceAtLeast(1))
        return bits to classifyStrength(bits)
    }

    /**
     * Each threshold starts the higher grade: exactly 40 bits is MEDIUM and exactly 85 is
     * VERY_STRONG.
     */
    private fun classifyStrength(entropyBits: Double): PasswordStrength = when {
        entropyBits < 40 -> PasswordStrength.WEAK
        entropyBits < 60 -> PasswordStrength.MEDIUM
        entropyBits < 85 -> PasswordStrength.STRONG
        else -> PasswordStrength.VERY_STRONG
    }

    // endregion

    // region 随机数生成

    /**
     * 在 [min, max] 内生成 [count] 个随机整数。
     *
     * @param allowDuplicates false 时使用 Fisher–Yates partial shuffle（范围不超过 10000 时）或
     *   LinkedHashSet 剔除重复；范围不足直接返回错误。
     */
    fun generateRandomNumbers(
        min: Long,
        max: Long,
        count: Int,
        allowDuplicates: Boolean = true,
        random: SecureRandom = secureRandom,
    ): Result<List<Long>> {
        if (min > max) return Result.failure(IllegalArgumentException("最小值不能大于最大值"))
        if (count !in 1..500) return Result.failure(IllegalArgumentException("生成个数需在 1 到 500 之间"))
        // 注意：(max - min + 1) 在跨越 Long 范围时会溢出，因此改用 BigInteger 写法避免归零。
        val rangeSize = java.math.BigInteger.valueOf(max)
            .subtract(java.math.BigInteger.valueOf(min))
            .add(java.math.BigInteger.ONE)
        if (!allowDuplicates && rangeSize < java.math.BigInteger.valueOf(count.toLong())) {
            return Result.failure(
                IllegalArgumentException("范围内可选整数数量不足，无法生成 $count 个不重复随机数"),
            )
        }
        val result = if (allowDuplicates) {
            List(count) { nextInRange(min, max, random) }
        } else {
            // 小范围用 Fisher–Yates partial shuffle；大范围用 set 去重。
            if (rangeSize <= java.math.BigInteger.valueOf(10_000)) {
                // At most 10,000 values are listed. Each step swaps a random element from the
                // untouched tail into position i, so the first count entries form a uniform sample
                // with no repeats.
                val pool = LongRange(min, max).toMutableList()
                for (i in 0 until count) {
                    val j = i + random.nextInt(pool.size - i)
                    val tmp = pool[i]
                    pool[i] = pool[j]
                    pool[j] = tmp
                }
                pool.take(count)
            } else {
                val collected = linkedSetOf<Long>()
                // The range holds more than 10,000 values and count is at most 500, so repeats are
                // rare. The set keeps the values in the order they were drawn.
                while (collected.size < count) collected += nextInRange(min, max, random)
                collected.toList()
            }
        }
        return Result.success(result)
    }

    /** 在 [min, max] 闭区间内生成一个 [Long]，使用拒绝采样避免模运算偏差。 */
    private fun nextInRange(min: Long, max: Long, random: SecureRandom): Long {
        if (min == max) return min
        // bound 为 max-min+1；溢出（跨整个 Long 范围）时直接拒绝采样。
        val span = max - min
        val bound = span + 1
        // bound is not positive when the size of the range overflows Long, for example with min =
        // -1 and max = Long.MAX_VALUE. Full-width draws then land in range with probability at
        // least one half.
        if (bound <= 0) {
            // 全量 Long 范围：直接用拒绝采样的 long
            while (true) {
                val candidate = random.nextLong()
                if (candidate in min..max) return candidate
            }
        }
        while (true) {
            // Shifting drops the sign bit, which gives a uniform value in 0..Long.MAX_VALUE.
            val raw = random.nextLong() ushr 1 // 非负
            val offset = raw % bound
            // 拒绝落在超出 Long.MAX_VALUE 的不完整区块中的值
            if (raw - offset + span >= 0) return min + offset
        }
    }

    // endregion
}
