package work.siqi.app.providers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import work.siqi.app.data.repository.ProviderUrlValidator
import work.siqi.app.domain.model.ProviderType

class ProviderUrlValidatorTest {

    @Test
    fun rejectsEachKindOfBadUrlAndNormalizesGoodOnes() {
        val t = ProviderType.OPENAI_COMPATIBLE
        assertEquals("请填写接口 Base URL", ProviderUrlValidator.validate(t, "   "))
        assertEquals("Base URL 不能包含空格或换行符", ProviderUrlValidator.validate(t, "http://a b.com"))
        assertEquals("Base URL 格式不合法，请输入完整的 http:// 或 https:// 地址", ProviderUrlValidator.validate(t, "http://[::1"))
        assertEquals("Base URL 必须以 http:// 或 https:// 开头", ProviderUrlValidator.validate(t, "ftp://127.0.0.1/v1"))
        assertEquals("Base URL 缺少有效的域名或主机地址", ProviderUrlValidator.validate(t, "https:example.com"))
        assertEquals("Base URL 端口号无效", ProviderUrlValidator.validate(t, "http://127.0.0.1:70000/v1"))
        assertNull(ProviderUrlValidator.validate(t, " http://127.0.0.1:8080/v1/ "))
        assertNull(ProviderUrlValidator.validate(ProviderType.LOCAL_MOCK, ""))
        assertEquals("http://127.0.0.1:8080/v1", ProviderUrlValidator.normalize(t, " http://127.0.0.1:8080/v1/ "))
        assertEquals(ProviderType.LOCAL_MOCK.defaultBaseUrl, ProviderUrlValidator.normalize(ProviderType.LOCAL_MOCK, "x"))
    }
}
