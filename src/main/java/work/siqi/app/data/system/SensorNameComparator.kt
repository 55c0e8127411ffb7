/*
 * Orders sensors alphabetically by name, ignoring case by lowercasing both names.
 */
package work.siqi.app.data.system

internal class SensorNameComparator : Comparator<SensorInfoSnapshot> {
    override fun compare(a: SensorInfoSnapshot, b: SensorInfoSnapshot): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
