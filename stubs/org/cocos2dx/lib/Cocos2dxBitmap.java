/*
 * Stand-in for the Cocos2d-x bitmap helper: the pixels that the engine takes from a bitmap.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Cocos2dxBitmap {

	/** The bitmap's pixels, 4 bytes each, row by row. */
	public static byte[] getTPixels(Bitmap bitmap) {
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
		bitmap.copyPixelsToBuffer(buffer);
		return buffer.array();
	}
}
