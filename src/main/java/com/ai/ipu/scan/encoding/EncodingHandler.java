/*
 * Encodes a string as a square QR code with the ZXing multi-format writer, using a UTF-8 character
 * set hint. It then copies each module of the resulting bit matrix into an ARGB pixel array and
 * returns that array as an Android bitmap.
 */
package com.ai.ipu.scan.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

@SuppressWarnings("unchecked") public final class EncodingHandler
{
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xFFFFFFFF;
	
	
	public static Bitmap createQRCode(String str,int widthAndHeight) throws WriterException
	{
		@SuppressWarnings("rawtypes")
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// Sizes are read from the matrix, so the pixel array and the bitmap match whatever the
		// writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (matrix.get(x, y))
				{
					// Pixels are stored row by row: (x, y) sits at y*width+x, the layout setPixels
					// reads with a stride of width; with width 350, (2,1) lands at index 352.
					pixels[y * width + x] = BLACK;
				}
				else
				{
					pixels[y * width + x] = WHITE;
				}
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
