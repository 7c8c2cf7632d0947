/*
 * Barcode scanning screen that reuses journeyapps CaptureActivity behaviour without adding
 * anything of its own.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import com.journeyapps.barcodescanner.CaptureActivity

class ScanActivity:CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
