package com.garvevex.sunmi

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.sunmi.peripheral.printer.PrinterService

/**
 * 商米内置打印机与客显屏
 *
 * The JS screens that fill the receipt maps are not in this repository, so the receipts print the
 * maps' own entries as "key: value" lines; config names no printer setting and is not read.
 */
object SunmiPrintUtils {

    /** Null until initPrint connects; nothing prints while it is null. */
    private var printer: PrinterService? = null

    fun initPrint(context: Context) {
        printer = PrinterService.connect(context)
    }

    fun isConnect(): Boolean = printer != null

    /** 取号 */
    fun printCodeOrder(info: ReadableMap, data: ReadableMap, printNum: Int, config: ReadableMap) =
        printReceipt("取号", info, data, printNum)

    /** 订单 */
    fun printOrder(info: ReadableMap, data: ReadableMap, printNum: Int, config: ReadableMap) =
        printReceipt("订单", info, data, printNum)

    /** 批量 */
    fun printMultiOrder(info: ReadableMap, data: ReadableMap, printNum: Int, config: ReadableMap) =
        printReceipt("批量", info, data, printNum)

    /** 打款 */
    fun printPrintRepaymentInfo(info: ReadableMap, data: ReadableMap, printNum: Int, config: ReadableMap) =
        printReceipt("打款", info, data, printNum)

    /** 账单 */
    fun printBillingDetails(info: ReadableMap, data: ReadableMap, printNum: Int, config: ReadableMap) =
        printReceipt("账单", info, data, printNum)

    /** Shows the text on the customer display; a null fill counts as false. */
    fun sendLCDFillString(text: String?, size: Int, fill: Boolean?) {
        printer?.sendLCDFillString(text, size, fill ?: false)
    }

    /** The string under key; null when the map is null or lacks the key. */
    fun getValue(map: ReadableMap?, key: String): String? {
        if (map == null || !map.hasKey(key)) return null
        return map.getString(key)
    }

    /** printNum copies of: the title, the info entries, the data entries, then a cut. */
    private fun printReceipt(title: String, info: ReadableMap, data: ReadableMap, printNum: Int) {
        val device = printer ?: return
        val infoEntries = info.toHashMap()
        val dataEntries = data.toHashMap()
        repeat(printNum) {
            device.printText("$title\n")
            infoEntries.forEach { printEntry(device, it.key, it.value) }
            device.lineWrap(1)
            dataEntries.forEach { printEntry(device, it.key, it.value) }
            device.cutPaper()
        }
    }

    /** A nested map prints its entries under "key:"; a list prints one block for each item. */
    private fun printEntry(device: PrinterService, key: String, value: Any?) {
        when (value) {
            is Map<*, *> -> {
                device.printText("$key:\n")
                value.forEach { printEntry(device, it.key.toString(), it.value) }
            }
            is List<*> -> value.forEach {
                printEntry(device, key, it)
                device.lineWrap(1)
            }
            else -> device.printText("$key: ${value ?: ""}\n")
        }
    }
}
