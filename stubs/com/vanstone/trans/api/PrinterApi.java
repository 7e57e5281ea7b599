// Stand-in for the Vanstone POS SDK's PrinterApi (com.vanstone.trans.api).
// Keeps the lines of the ticket being built; PrnStart_Api "prints" it to standard output.
package com.vanstone.trans.api;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers ticket lines in one static list; the font, gray, speed and line-space settings are only
 * stored and shown in the header that PrnStart_Api writes to standard output before it clears the
 * buffer.
 */
public class PrinterApi {
	private static final List<String> lines = new ArrayList<String>();
	private static int speed;
	private static int gray;
	private static int fontWidth;
	private static int fontHeight;
	private static int lineSpace;
	private static int ticketCount;

	public static synchronized int PrnClrBuff_Api() {
		lines.clear();
		return 0;
	}

	public static synchronized int PrnSpeedSet_Api(int speed) {
		PrinterApi.speed = speed;
		return 0;
	}

	public static synchronized int PrnSetGray_Api(int gray) {
		PrinterApi.gray = gray;
		return 0;
	}

	public static synchronized int PrnFontSet_Api(int width, int height, int zoom) {
		fontWidth = width;
		fontHeight = height;
		return 0;
	}

	public static synchronized int PrnLineSpaceSet_Api(short space, int mode) {
		lineSpace = space;
		return 0;
	}

	public static synchronized int PrnHTSet_Api(int ht) {
		return 0;
	}

	public static synchronized int PrnStep_Api(int pixels) {
		lines.add("");
		return 0;
	}

	public static synchronized int PrnStr_Api(String str) {
		if (str == null) {
			str = "";
		}
		lines.add(str.endsWith("\n") ? str.substring(0, str.length() - 1) : str);
		return 0;
	}

	public static synchronized int PrnLogo_Api(Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}
		lines.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
		return 0;
	}

	/** Prints the buffered ticket; 0 on success. */
	public static synchronized int PrnStart_Api() {
		ticketCount++;
		StringBuilder sb = new StringBuilder();
		sb.append("===== printed ticket ").append(ticketCount).append(" (font ").append(fontWidth).append('x')
				.append(fontHeight).append(", line space ").append(lineSpace).append(", gray ").append(gray)
				.append(", speed ").append(speed).append(") =====\n");
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		sb.append("===== end of ticket ").append(ticketCount).append(" =====");
		System.out.println(sb.toString());
		lines.clear();
		return 0;
	}
}
