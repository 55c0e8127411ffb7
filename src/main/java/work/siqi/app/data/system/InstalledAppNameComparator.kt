/*
 * Orders installed apps alphabetically by appName, ignoring case by lowercasing both names.
 */
package work.siqi.app.data.system

internal class InstalledAppNameComparator : Comparator<InstalledAppInfo> {
    override fun compare(a: InstalledAppInfo, b: InstalledAppInfo): Int =
        compareValues(a.appName.lowercase(), b.appName.lowercase())
}
