/*
 * Reports whether a scanned URL exactly equals one of two allowed strings.
 */
package jp.co.daltetix.tenkinokowallpaper.component

object QrCodeService {
    private val allowedQrCodeList = setOf(
        "https://qr.example/?g=hina",
        "https://qr.example/?g=hodaka",
    )

    fun accept(url: String): Boolean {
        return allowedQrCodeList.contains(url)
    }
}
