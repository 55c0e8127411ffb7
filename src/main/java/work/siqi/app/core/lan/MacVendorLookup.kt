/*
 * Maps a MAC address to a vendor label using a fixed in-memory table keyed by the first three
 * octets. lookupVendor normalises the input, tries the table, then tests the locally administered
 * bit of the first octet, and finally falls back to a generic label that carries the prefix. It
 * never throws on malformed input and always returns a non-empty label.
 */
package work.siqi.app.core.lan

import java.util.Locale

/**
 * 离线 MAC 前缀（OUI）厂商查询。
 * 收录常见无线/有线设备网卡前缀。
 */
object MacVendorLookup {
    /**
     * Keys must be uppercase, colon-separated and eight characters long, because lookups use
     * exactly that form; with mapOf, a repeated key keeps only its last value.
     */
    private val ouiMap = mapOf(
        "00:03:93" to "Apple",
        "28:CF:DA" to "Apple",
        "3C:07:54" to "Apple",
        "A4:83:E7" to "Apple",
        "F0:18:98" to "Apple",
        "DC:A9:04" to "Apple",
        "B8:27:EB" to "Raspberry Pi",
        "DC:A6:32" to "Raspberry Pi",
        "E4:5F:01" to "Raspberry Pi",
        "28:CD:C1" to "Raspberry Pi",
        "00:1A:11" to "Google",
        "3C:5A:B4" to "Google",
        "F4:F5:D8" to "Google",
        "00:1B:63" to "Apple",
        "00:50:56" to "VMware",
        "00:0C:29" to "VMware",
        "00:05:69" to "VMware",
        "52:54:00" to "QEMU/KVM",
        "08:00:27" to "VirtualBox",
        "00:15:5D" to "Microsoft Hyper-V",
        "28:18:78" to "Microsoft",
        "00:11:32" to "Synology",
        "90:09:D0" to "Synology",
        "00:1D:0F" to "TP-Link",
        "50:C7:BF" to "TP-Link",
        "B0:BE:76" to "TP-Link",
        "EC:08:6B" to "TP-Link",
        "00:E0:4C" to "Realtek",
        "52:54:AB" to "Realtek",
        "00:1E:67" to "Intel",
        "3C:F8:62" to "Intel",
        "A4:34:D9" to "Intel",
        "D4:3D:7E" to "Intel",
        "28:6C:07" to "Xiaomi",
        "64:09:80" to "Xiaomi",
        "7C:1D:D9" to "Xiaomi",
        "F8:A4:5F" to "Xiaomi",
        "00:E0:FC" to "Huawei",
        "48:46:FB" to "Huawei",
        "70:8C:B6" to "Huawei",
        "E0:24:7F" to "Huawei",
        "14:7D:DA" to "OPPO",
        "A4:50:46" to "Xiaomi",
        "B4:EF:39" to "Samsung",
        "D0:22:BE" to "Samsung",
        "24:0A:C4" to "Espressif",
        "30:AE:A4" to "Espressif",
        "84:CC:A8" to "Espressif",
        "04:D4:C4" to "ASUS",
        "2C:4D:54" to "ASUS",
        "AC:9E:17" to "ASUS",
        "00:14:22" to "Dell",
        "B8:AC:6F" to "Dell",
        "00:21:CC" to "Lenovo",
        "98:FA:9B" to "Lenovo",
        "00:0F:B5" to "Netgear",
        "A0:40:A0" to "Netgear",
        "00:1E:58" to "D-Link",
        "00:1B:21" to "Intel",
        "FC:EC:DA" to "Ubiquiti",
        "74:83:C2" to "Ubiquiti",
        "4C:5E:0C" to "MikroTik",
        "D4:CA:6D" to "MikroTik",
        "00:0C:43" to "MediaTek",
        "00:10:18" to "Broadcom",
        "00:03:7F" to "Qualcomm"
    )

    /**
     * 根据 MAC 地址前三组字节（OUI）返回对应的网卡制造商。
     * 若为本地管理或随机 MAC，返回 "随机 / 本地管理 MAC"；若未收录，返回带前缀的 "未知厂商 (OUI)"；
     * 地址为空或过短时返回 "未知厂商"。
     */
    fun lookupVendor(mac: String?): String {
        // Null, empty or whitespace-only input gets the plain unknown label, with no prefix
        // attached.
        if (mac.isNullOrBlank()) return "未知厂商"
        // Hyphens become colons, so "b8-27-eb-12-34-56" normalises to "B8:27:EB:12:34:56" and its
        // prefix "B8:27:EB" is found in the table.
        val clean = mac.trim().uppercase(Locale.US).replace('-', ':')
        // This eight-character prefix is also the text shown in the unknown-vendor label, so that
        // label is always uppercase with colons.
        val prefix = clean.take(8)
        // Input with fewer than eight characters after trimming, such as "AA:BB", stops here.
        // Because of this check, the substring of the first two characters below cannot go out of
        // range.
        if (prefix.length < 8) return "未知厂商"

        // The table is checked before the bit test, so a listed prefix wins even if its first
        // octet has the locally administered bit set.
        val vendor = ouiMap[prefix]
        if (vendor != null) return vendor

        // 探测是否为“本地管理或随机 MAC”：首字节的 0x02 位为本地管理位
        val firstByteStr = clean.substring(0, 2)
        // Non-hex text such as "ZZ" gives null here, which skips the bit test and falls through to
        // the unknown-prefix label.
        val firstByte = firstByteStr.toIntOrNull(16)
        // For example, first octet "DA" is 218, binary 11011010, and 218 and 2 equals 2, so the
        // address is labelled random or locally administered.
        if (firstByte != null && (firstByte and 0x02) != 0) {
            return "随机 / 本地管理 MAC"
        }

        // 其余未收录的 OUI
        return "未知厂商 ($prefix)"
    }
}
