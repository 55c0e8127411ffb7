package work.siqi.app.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import work.siqi.app.core.tools.UnitCategory
import work.siqi.app.core.tools.UnitConverter

class UnitConverterTest {

    private fun convert(category: UnitCategory, value: Double, from: String, to: String) =
        UnitConverter.formatValue(
            UnitConverter.convert(value, UnitConverter.findUnit(category, from)!!, UnitConverter.findUnit(category, to)!!),
        )

    @Test
    fun linearFactorsAndTemperatureOffsets() {
        assertEquals("1609.344", convert(UnitCategory.LENGTH, 1.0, "mi", "m"))
        assertEquals("12", convert(UnitCategory.LENGTH, 1.0, "ft", "in"))
        assertEquals("2.204622622", convert(UnitCategory.WEIGHT, 1.0, "kg", "lb"))
        assertEquals("2", convert(UnitCategory.WEIGHT, 1.0, "kg", "jin"))
        assertEquals("666.6666667", convert(UnitCategory.AREA, 1.0, "mu", "m2"))
        assertEquals("3.785411784", convert(UnitCategory.VOLUME, 1.0, "gal", "l"))
        assertEquals("3.6", convert(UnitCategory.SPEED, 1.0, "m_s", "km_h"))
        assertEquals("8760", convert(UnitCategory.TIME, 1.0, "yr", "h"))
        assertEquals("2048", convert(UnitCategory.DATA_SIZE, 2.0, "gib", "mib"))
        assertEquals("1.073741824", convert(UnitCategory.DATA_SIZE, 1.0, "gib", "gb"))
        assertEquals("37", convert(UnitCategory.TEMPERATURE, 98.6, "f", "c"))
        assertEquals("-459.67", convert(UnitCategory.TEMPERATURE, 0.0, "k", "f"))
        assertEquals("1E+13", UnitConverter.formatValue(1e13))
        assertEquals("1E-7", UnitConverter.formatValue(1e-7))
        assertEquals("", UnitConverter.formatValue(Double.NaN))
    }

    @Test
    fun everyCategoryHasItsDefaultPairAndRejectsCrossCategory() {
        UnitCategory.entries.forEach { category ->
            val (a, b) = UnitConverter.defaultPair(category)
            assertEquals(category, a.category)
            assertEquals(category, b.category)
        }
        assertThrows(IllegalArgumentException::class.java) {
            UnitConverter.convert(1.0, UnitConverter.findUnit(UnitCategory.LENGTH, "m")!!, UnitConverter.findUnit(UnitCategory.WEIGHT, "kg")!!)
        }
    }
}
