package com.tallarix.abekas;

import java.awt.image.BufferedImage;

/**
 * The latest frame of an Abekas channel.
 */
public class AbekasImage {

	/**
	 * Volatile so that a frame set on the receiving thread is seen by readers on other threads.
	 */
	private volatile BufferedImage image;

	/** The latest frame, or null before the first. */
	public BufferedImage getBufferedImage() {
		return image;
	}

	/**
	 * A new image is built for each frame, so a reader never gets one that is half overwritten;
	 * argb must hold at least width × height pixels.
	 */
	void setFrame(int[] argb, int width, int height) {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		frame.setRGB(0, 0, width, height, argb, 0, width);
		image = frame;
	}
}
