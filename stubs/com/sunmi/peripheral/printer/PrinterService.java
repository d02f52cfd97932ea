/*
 * Stand-in for the device's built-in receipt printer service and customer display (the POS
 * device the app runs on), which isn't here. Printing appends to printer_paper.txt in the app's
 * files folder (the paper); the customer display keeps its last text. Written for the app's
 * SunmiPrintUtils, with only what it calls.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PrinterService {
    private static PrinterService device;

    private final File paper;
    private String lcdText;

    private PrinterService(File paper) {
        this.paper = paper;
    }

    /** The one printer of the device, printing onto the paper file of this context's app. */
    public static synchronized PrinterService connect(Context context) {
        File paper = new File(context.getFilesDir(), "printer_paper.txt");
        if (device == null || !device.paper.equals(paper)) {
            device = new PrinterService(paper);
        }
        return device;
    }

    public void printText(String text) {
        write(text);
    }

    public void lineWrap(int lines) {
        write("\n".repeat(lines));
    }

    /** The cut shows on the paper as a line of its own. */
    public void cutPaper() {
        write("--- cut ---\n");
    }

    public void sendLCDFillString(String text, int size, boolean fill) {
        lcdText = text;
    }

    public String getLcdText() {
        return lcdText;
    }

    private synchronized void write(String text) {
        try (OutputStream out = new FileOutputStream(paper, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("printer paper unavailable", e);
        }
    }
}
