/*
 * Tests LocalPrintModule after DataModule.init(), which the init block runs so the printer is
 * linked before any print call. Printed output is read back from printer_paper.txt in the app's
 * files directory, which is deleted before each job. The tests also cover the customer display
 * text and the scanner flow, in which the module starts a scanner activity for a result and
 * settles a Promise from the returned rows.
 */
package com.garvevex.bridge

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.garvevex.MainActivity
import com.garvevex.manager.RNModuleManager
import com.sunmi.peripheral.printer.PrinterService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalPrintModuleTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val print = RNModuleManager.getInstance().getModule(LocalPrintModule::class.java)
    private val paper = File(activity.filesDir, "printer_paper.txt")

    init { RNModuleManager.getInstance().getModule(DataModule::class.java).init() }

    @Test
    fun printsEachReceiptInCopiesWithEveryListItem() {
        val info = Arguments.createMap().apply { putString("shop", "S1") }
        val data = Arguments.createMap().apply {
            putString("no", "A7")
            putArray("goods", Arguments.createArray().apply {
                listOf("tea", "rice").forEach { n -> pushMap(Arguments.createMap().apply { putString("name", n) }) }
            })
        }
        val cfg = Arguments.createMap()
        // Each job is keyed by the title line it must print, and every job gets the same info, the
        // same data and a copy count of 2.
        mapOf<String, () -> Unit>(
            "取号" to { print.printCodeOrder(info, data, 2, cfg) },
            "订单" to { print.printOrder(info, data, 2, cfg) },
            "批量" to { print.printMultiOrder(info, data, 2, cfg) },
            "打款" to { print.printReimbursement(info, data, 2, cfg) },
            "账单" to { print.printBillingDetails(info, data, 2, cfg) },
        ).forEach { (title, job) ->
            paper.delete()
            job()
            val text = paper.readText()
            for (line in listOf(title, "shop: S1", "no: A7", "name: tea", "name: rice", "--- cut ---"))
                // Each expected line must appear exactly twice, once per copy: the title, the
                // shop, the order number, both goods and the cut marker. The whole printed text is
                // the failure message.
                assertEquals(text, 2, text.lines().count { it == line })
        }
    }

    @Test
    fun showsTextOnCustomerDisplay() {
        print.sendLCDFillString("合计 12.00", 24, true)
        // The text sent to the display is read back from the printer service connection.
        assertEquals("合计 12.00", PrinterService.connect(activity).lcdText)
    }

    private fun scan(resultCode: Int, vararg values: String): String {
        var out = ""
        // The Promise records "ok" plus the resolved value, or "no" on reject.
        print.sunmiqrcodescanner(object : Promise {
            override fun resolve(value: Any?) { out = "ok $value" }
            override fun reject(message: String?) { out = "no" }
        })
        val started = shadowOf(activity).nextStartedActivityForResult
        // The scanner is opened by explicit component with request code 101.
        assertEquals("com.sunmi.sunmiqrcodescanner/.activity.ScanActivity", started.intent.component!!.flattenToShortString())
        assertEquals(101, started.requestCode)
        // Each value becomes a map under the key VALUE, and the list is passed as an ArrayList in
        // the data extra.
        val rows = ArrayList(values.map { hashMapOf("VALUE" to it) })
        shadowOf(activity).receiveResult(started.intent, resultCode, Intent().putExtra("data", rows))
        // After the module handles the result, MainActivity's activityResultList must still be
        // empty.
        assertEquals(0, activity.activityResultList.size)
        return out
    }

    @Test
    fun scannerResolvesFirstNonBlankValue() {
        // The blank " " is skipped and the first non-blank value, 6901, is resolved; later values
        // are ignored.
        assertEquals("ok 6901", scan(Activity.RESULT_OK, " ", "6901", "6902"))
        assertEquals("no", scan(Activity.RESULT_CANCELED, "6901"))
        // A cancel rejects even when it carries a value, and OK with only blank values rejects
        // too.
        assertEquals("no", scan(Activity.RESULT_OK, "", " "))
    }
}
