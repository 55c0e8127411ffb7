package work.siqi.app.tools

import java.security.SecureRandom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import work.siqi.app.core.tools.PasswordAndRandomGenerator
import work.siqi.app.core.tools.PasswordConfig
import work.siqi.app.core.tools.PasswordStrength

class PasswordAndRandomGeneratorTest {

    private fun seeded() = SecureRandom.getInstance("SHA1PRNG").apply { setSeed(42L) }

    private fun generate(config: PasswordConfig) = PasswordAndRandomGenerator.generatePassword(config, seeded())

    @Test
    fun charsetsAmbiguityAndStrengthGrades() {
        val four = generate(PasswordConfig(length = 4)).getOrThrow()
        assertTrue(four.value.any(Char::isUpperCase) && four.value.any(Char::isLowerCase) &&
            four.value.any(Char::isDigit) && four.value.any { !it.isLetterOrDigit() })
        assertEquals(88, four.poolSize)

        val clear = generate(PasswordConfig(length = 128, includeSymbols = false, excludeAmbiguous = true)).getOrThrow()
        assertTrue(clear.value.none { it in "0O1lI" })
        assertEquals(57, clear.poolSize)

        assertEquals(PasswordStrength.WEAK, generate(PasswordConfig(8, false, false, true, false)).getOrThrow().strength)
        assertEquals(PasswordStrength.MEDIUM, generate(PasswordConfig(12, false, true, false, false)).getOrThrow().strength)
        assertEquals(PasswordStrength.STRONG, generate(PasswordConfig(12, true, true, true, false)).getOrThrow().strength)
        assertEquals(PasswordStrength.VERY_STRONG, generate(PasswordConfig(16, true, true, true, false)).getOrThrow().strength)
        assertEquals(PasswordStrength.WEAK, PasswordAndRandomGenerator.evaluatePasswordStrength("").second)
        assertEquals(PasswordStrength.STRONG, PasswordAndRandomGenerator.evaluatePasswordStrength("Abcdef12!x").second)

        assertEquals("请至少勾选一种字符集", generate(PasswordConfig(16, false, false, false, false)).exceptionOrNull()?.message)
        assertEquals("密码长度需在 4 到 128 位之间", generate(PasswordConfig(length = 3)).exceptionOrNull()?.message)
    }

    @Test
    fun randomNumbersStayInRangeAndHonourTheDuplicatesRule() {
        val all = PasswordAndRandomGenerator.generateRandomNumbers(1, 5, 5, allowDuplicates = false, random = seeded()).getOrThrow()
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), all.sorted())
        val wide = PasswordAndRandomGenerator.generateRandomNumbers(Long.MIN_VALUE, Long.MAX_VALUE, 500, false, seeded()).getOrThrow()
        assertEquals(500, wide.toSet().size)
        assertTrue(PasswordAndRandomGenerator.generateRandomNumbers(-3, 3, 200, random = seeded()).getOrThrow().all { it in -3..3 })
        assertEquals("最小值不能大于最大值", PasswordAndRandomGenerator.generateRandomNumbers(5, 1, 1).exceptionOrNull()?.message)
        assertEquals("生成个数需在 1 到 500 之间", PasswordAndRandomGenerator.generateRandomNumbers(1, 5, 0).exceptionOrNull()?.message)
        assertEquals(
            "范围内可选整数数量不足，无法生成 6 个不重复随机数",
            PasswordAndRandomGenerator.generateRandomNumbers(1, 5, 6, allowDuplicates = false).exceptionOrNull()?.message,
        )
    }
}
