package com.cyrovik.mrkv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

/**
 * Skin analysis of a captured picture (sdPath/user/name) by the brightness of its pixels, the
 * luminance 0.299 R + 0.587 G + 0.114 B. The detect methods count the matching pixels; the
 * detect...2 methods write the step image sdPath/user/tmpbmp/tmp<kind><rows>.bmp, the picture
 * with the matching pixels of its first rows marked in the kind's colour.
 */
public class faceCV {
	private static final int OIL = 0, WATER = 1, PIGMENT = 2, TANXIN = 3;
	private static final String[] KIND = { "oil", "water", "pigment", "tanxin" };

	/** The analysis is plain Java: there is nothing to load. */
	public static void Load() {
	}

	public static int detectoil(int width, int height, int oilp, String user, String name, String sdPath) {
		return scan(OIL, width, height, oilp, 0, 0, user, name, sdPath, false);
	}

	public static int detectwater(int width, int height, int min, int max, String user, String name, String sdPath) {
		return scan(WATER, width, height, min, max, 0, user, name, sdPath, false);
	}

	public static int detectpigment(int width, int height, int pigmentp, String user, String name, String sdPath) {
		return scan(PIGMENT, width, height, pigmentp, 0, 0, user, name, sdPath, false);
	}

	public static int detecttanxin(int width, int height, int min, int max, int max2, String user, String name,
			String sdPath) {
		return scan(TANXIN, width, height, min, max, max2, user, name, sdPath, false);
	}

	public static int detectoil2(int width, int rows, int oilp, String user, String name, String sdPath) {
		return scan(OIL, width, rows, oilp, 0, 0, user, name, sdPath, true);
	}

	public static int detectwater2(int width, int rows, int min, int max, String user, String name, String sdPath) {
		return scan(WATER, width, rows, min, max, 0, user, name, sdPath, true);
	}

	public static int detectpigment2(int width, int rows, int pigmentp, String user, String name, String sdPath) {
		return scan(PIGMENT, width, rows, pigmentp, 0, 0, user, name, sdPath, true);
	}

	public static int detecttanxin2(int width, int rows, int min, int max, int max2, String user, String name,
			String sdPath) {
		return scan(TANXIN, width, rows, min, max, max2, user, name, sdPath, true);
	}

	/** The marking colour of a pixel of this brightness, or 0 when it does not match. */
	private static int mark(int kind, double y, int min, int max, int max2) {
		switch (kind) {
		case OIL:
			return y > min ? Color.YELLOW : 0;
		case WATER:
			return y >= min && y <= max ? Color.BLUE : 0;
		case PIGMENT:
			return y < min ? Color.MAGENTA : 0;
		default:
			if (y < min || y > max2)
				return 0;
			return y <= max ? Color.GREEN : Color.RED;
		}
	}

	private static int scan(int kind, int width, int rows, int min, int max, int max2, String user, String name,
			String sdPath, boolean save) {
		Bitmap src = BitmapFactory.decodeFile(sdPath + "/" + user + "/" + name);
		if (src == null)
			return 0;
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int count = 0;
		for (int r = 0; r < Math.min(rows, h); r++) {
			for (int c = 0; c < Math.min(width, w); c++) {
				int p = px[r * w + c];
				double y = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
				int m = mark(kind, y, min, max, max2);
				if (m != 0) {
					count++;
					px[r * w + c] = m;
				}
			}
		}
		if (save) {
			File dir = new File(sdPath + "/" + user + "/tmpbmp");
			dir.mkdirs();
			Video.saveBmp(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888),
					dir + "/tmp" + KIND[kind] + rows + ".bmp");
		}
		return count;
	}
}
