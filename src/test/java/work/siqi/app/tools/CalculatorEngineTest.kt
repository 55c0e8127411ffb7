package work.siqi.app.tools

import org.junit.Assert.assertEquals
import org.junit.Test
import work.siqi.app.core.tools.CalculatorEngine
import work.siqi.app.core.tools.CalculatorResult

class CalculatorEngineTest {

    private fun value(expr: String) = (CalculatorEngine.evaluate(expr) as CalculatorResult.Success).formatted
    private fun error(expr: String) = (CalculatorEngine.evaluate(expr) as CalculatorResult.Error).message

    @Test
    fun precedenceAssociativityUnaryAndImpliedMultiplication() {
        assertEquals("14", value("2+3*4"))
        assertEquals("3", value("8-3-2"))
        assertEquals("2", value("8/2/2"))
        assertEquals("-6", value("-2*3"))
        assertEquals("2", value("--2"))
        assertEquals("-6", value("2*-3"))
        assertEquals("8", value("2(3+1)"))
        assertEquals("6", value("(2)3"))
        assertEquals("-1", value("-7%3"))
        assertEquals("9", value("（1＋2）×3"))
        assertEquals("0.333333333333", value("1/3"))
        assertEquals("0.3", value("0.1+0.2"))
        assertEquals("2E+12", value("2000000*1000000"))
        assertEquals("1", value("123456789012345678%7"))
    }

    @Test
    fun malformedExpressionsReportTheirOwnMessage() {
        assertEquals("请输入表达式", error("   "))
        assertEquals("括号未闭合，缺少「)」", error("(1+2"))
        assertEquals("存在多余的符号或未闭合括号", error("1+2)"))
        assertEquals("遇到多余的右括号「)」", error("()"))
        assertEquals("运算符「*」位置不正确", error("2+*3"))
        assertEquals("表达式不完整，缺少操作数", error("2+"))
        assertEquals("除数不能为 0", error("1/0.00"))
        assertEquals("取模运算的除数不能为 0", error("5%0"))
        assertEquals("无效小数格式：1.2.3", error("1.2.3"))
        assertEquals("包含不支持的字符：「^」", error("2^3"))
    }
}
