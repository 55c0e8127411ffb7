/*
 * Evaluates arithmetic typed as text without any script engine. evaluate first maps full-width and
 * typographic symbols to ASCII, tokenize then splits the string into numbers, operators and
 * parentheses and inserts implied multiplications, and a recursive-descent Parser computes a
 * BigDecimal from those tokens. Each stage reports failure by throwing IllegalArgumentException or
 * ArithmeticException, and evaluate alone turns these into an Error result that carries the thrown
 * message. Results are computed to 16 significant digits and shown to 12 through formatBigDecimal.
 */
package work.siqi.app.core.tools

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * 安全计算器引擎（纯 Kotlin，无系统计算器依赖）。
 *
 * - 使用 BigDecimal 保持精度（运算保留 16 位有效数字，显示时保留 12 位）
 * - 支持加减乘除、取余（%）、小数、括号、负数
 * - 自动补全乘号（如 `2(3+1)` → `2*(3+1)`）
 * - 不使用系统 ScriptEngine，不执行任意脚本
 */
object CalculatorEngine {

    /**
     * Every add, subtract, multiply, divide, remainder and negate uses this context, so 1/3
     * becomes 0.3333333333333333 instead of throwing for a non-terminating expansion.
     */
    private val MATH_CONTEXT = MathContext(16, RoundingMode.HALF_UP)

    fun evaluate(rawExpression: String): CalculatorResult {
        val normalized = normalizeSymbols(rawExpression).trim()
        if (normalized.isEmpty()) {
            return CalculatorResult.Error("请输入表达式")
        }
        val tokens = try {
            tokenize(normalized)
        } catch (e: IllegalArgumentException) {
            return CalculatorResult.Error(e.message ?: "表达式语法无效")
        }
        if (tokens.isEmpty()) {
            return CalculatorResult.Error("请输入表达式")
        }
        return try {
            val parser = Parser(tokens)
            val value = parser.parseExpression()
            // parseExpression stops at the first token it cannot use, so a leftover token, such as
            // the stray parenthesis in 1+2), is caught here instead of being silently ignored.
            if (!parser.isAtEnd) {
                return CalculatorResult.Error("存在多余的符号或未闭合括号")
            }
            val display = formatBigDecimal(value)
            CalculatorResult.Success(value = value, formatted = display)
        } catch (e: ArithmeticException) {
            CalculatorResult.Error(e.message ?: "数学运算溢出或非法")
        } catch (e: IllegalArgumentException) {
            CalculatorResult.Error(e.message ?: "表达式语法错误")
        }
    }

    /**
     * Maps full-width and typographic variants to the ASCII symbols that tokenize accepts; every
     * other character passes through unchanged, and tokenize then accepts or rejects it.
     */
    private fun normalizeSymbols(input: String): String {
        val buffer = StringBuilder(input.length)
        for (ch in input) {
            when (ch) {
                '×', '·' -> buffer.append('*')
                '÷' -> buffer.append('/')
                '－',  '−' -> buffer.append('-')
                '＋' -> buffer.append('+')
                '（' -> buffer.append('(')
                '）' -> buffer.append(')')
                '％' -> buffer.append('%')
                else -> buffer.append(ch)
            }
        }
        return buffer.toString()
    }

    private fun tokenize(input: String): List<Token> {
        val tokens = mutableListOf<Token>()
        var index = 0
        while (index < input.length) {
            val ch = input[index]
            when {
                ch.isWhitespace() -> index++
                ch.isDigit() || ch == '.' -> {
                    val start = index
                    var dotCount = 0
                    while (index < input.length &&
                        (input[index].isDigit() || input[index] == '.')
                    ) {
                        if (input[index] == '.') dotCount++
                        index++
                    }
                    val text = input.substring(start, index)
                    // Digits and dots are read greedily, so 1.2.3 forms one run and is rejected by
                    // the dot count. A lone dot is rejected here, while 5. and .5 go on to
                    // BigDecimal parsing.
                    if (dotCount > 1 || text == ".") {
                        throw IllegalArgumentException("无效小数格式：$text")
                    }
                    val number = text.toBigDecimalOrNull()
                        ?: throw IllegalArgumentException("无法解析数字：$text")
                    val prev = tokens.lastOrNull()
                    // A number right after a closing parenthesis gets an implicit multiplication,
                    // so (2)3 becomes (2)*3.
                    if (prev is Token.RParen) {
                        tokens.add(Token.Operator('*'))
                    }
                    tokens.add(Token.Number(text, number))
                }
                ch == '(' -> {
                    val prev = tokens.lastOrNull()
                    // The same rule applies to an opening parenthesis that follows a number or a
                    // closing parenthesis, so 2(3+1) and (1)(2) become products.
                    if (prev is Token.Number || prev is Token.RParen) {
                        tokens.add(Token.Operator('*'))
                    }
                    tokens.add(Token.LParen)
                    index++
                }
                ch == ')' -> {
                    tokens.add(Token.RParen)
                    index++
                }
                // '%' is always the binary remainder operator here, never a percentage.
                ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%' -> {
                    tokens.add(Token.Operator(ch))
                    index++
                }
                else -> throw IllegalArgumentException("包含不支持的字符：「$ch」")
            }
        }
        return tokens
    }

    /**
     * Zero of any scale prints as 0. Other values are rounded to 12 significant digits and
     * stripped of trailing zeros; toPlainString then undoes the exponent that stripping can
     * create, so 100 prints as 100 rather than 1E+2.
     */
    fun formatBigDecimal(value: BigDecimal): String {
        return when {
            value.compareTo(BigDecimal.ZERO) == 0 -> "0"
            else -> {
                val stripped = value.round(MathContext(12, RoundingMode.HALF_UP))
                    .stripTrailingZeros()
                val absValue = stripped.abs()
                // 大整数或极小数使用科学计数法，避免超长字符串
                val useScientific = absValue >= BigDecimal("1E12") ||
                    (absValue > BigDecimal.ZERO && absValue < BigDecimal("1E-6"))
                // For example, 2E12 prints as 2E+12 and 0.0000001 prints as 1E-7, while 123456.789
                // stays plain.
                if (useScientific) stripped.toString() else stripped.toPlainString()
            }
        }
    }

    private sealed interface Token {
        data class Number(val raw: String, val value: BigDecimal) : Token
        data class Operator(val symbol: Char) : Token
        data object LParen : Token
        data object RParen : Token
    }

    /**
     * 递归下降：
     *   expression := term (('+' | '-') term)*
     *   term       := unary (('*' | '/' | '%') unary)*
     *   unary      := ('+' | '-') unary | primary
     *   primary    := number | '(' expression ')'
     */
    private class Parser(private val tokens: List<Token>) {
        /**
         * Index of the next unread token; it only moves forward, through consume.
         */
        private var pos = 0

        val isAtEnd: Boolean get() = pos >= tokens.size

        private fun peek(): Token? = tokens.getOrNull(pos)

        /**
         * Every caller first checks with peek that a token is present.
         */
        private fun consume(): Token = tokens[pos++]

        /**
         * Lowest precedence level. The loop folds terms from left to right, so 8-3-2 is (8-3)-2 =
         * 3.
         */
        fun parseExpression(): BigDecimal {
            var accumulator = parseTerm()
            while (true) {
                val token = peek()
                if (token is Token.Operator && (token.symbol == '+' || token.symbol == '-')) {
                    consume()
                    val rhs = parseTerm()
                    accumulator = if (token.symbol == '+') {
                        accumulator.add(rhs, MATH_CONTEXT)
                    } else {
                        accumulator.subtract(rhs, MATH_CONTEXT)
                    }
                } else {
                    break
                }
            }
            return accumulator
        }

        /**
         * Binds tighter than + and - and also folds from left to right, so 2+3*4 gives 14.
         */
        private fun parseTerm(): BigDecimal {
            var accumulator = parseUnary()
            while (true) {
                val token = peek()
                if (token is Token.Operator &&
                    (token.symbol == '*' || token.symbol == '/' || token.symbol == '%')
                ) {
                    consume()
                    val rhs = parseUnary()
                    accumulator = when (token.symbol) {
                        '*' -> accumulator.multiply(rhs, MATH_CONTEXT)
                        '/' -> {
                            // Zero divisors are detected with compareTo, so 0.00 also counts as
                            // zero, and the result is a dedicated message instead of BigDecimal's
                            // own exception.
                            if (rhs.compareTo(BigDecimal.ZERO) == 0) {
                                throw ArithmeticException("除数不能为 0")
                            }
                            accumulator.divide(rhs, MATH_CONTEXT)
                        }
                        '%' -> {
                            if (rhs.compareTo(BigDecimal.ZERO) == 0) {
                                throw ArithmeticException("取模运算的除数不能为 0")
                            }
                            // The remainder takes the sign of the dividend, so -7 % 3 gives -1.
                            accumulator.remainder(rhs).round(MATH_CONTEXT)
                        }
                        else -> accumulator
                    }
                } else {
                    break
                }
            }
            return accumulator
        }

        /**
         * Recursion allows stacked signs, so --2 is 2. Because parseTerm calls this for each
         * operand, 2*-3 parses. Signs bind tighter than *, so -2*3 is (-2)*3.
         */
        private fun parseUnary(): BigDecimal {
            val token = peek()
            if (token is Token.Operator && (token.symbol == '+' || token.symbol == '-')) {
                consume()
                val operand = parseUnary()
                return if (token.symbol == '-') operand.negate(MATH_CONTEXT) else operand
            }
            return parsePrimary()
        }

        private fun parsePrimary(): BigDecimal {
            val token = peek()
                ?: throw IllegalArgumentException("表达式不完整，缺少操作数")
            return when (token) {
                is Token.Number -> {
                    consume()
                    token.value
                }
                Token.LParen -> {
                    consume()
                    val inner = parseExpression()
                    // A missing closing parenthesis, as in (1+2, ends here with its own error.
                    if (peek() != Token.RParen) {
                        throw IllegalArgumentException("括号未闭合，缺少「)」")
                    }
                    consume()
                    inner
                }
                // This is reached only where an operand is expected, as in () or 1+). A ) that
                // follows a complete operand is left for the caller of parseExpression.
                Token.RParen -> {
                    throw IllegalArgumentException("遇到多余的右括号「)」")
                }
                is Token.Operator -> {
                    throw IllegalArgumentException("运算符「${token.symbol}」位置不正确")
                }
            }
        }
    }
}
