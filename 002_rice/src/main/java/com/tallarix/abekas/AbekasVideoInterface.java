package com.tallarix.abekas;

import com.sun.jna.Library;

/**
 * The Abekas video library, mapped by JNA method by method; an int return of 0 is success.
 */
public interface AbekasVideoInterface extends Library {

	/** The native window paints the channel from now on. */
	public int AbekasVideoPaint(int window, int channel);
	/**
	 * Ends the painting that AbekasVideoPaint started on the window.
	 */
	public int AbekasVideoPaintEnd(int window);

	//Frames of a channel
	public int AbekasVideoOpen(int channel);
	public int AbekasVideoClose(int channel);
	/**
	 * Fills argb with the channel's next frame at the size given; answers the frame's number, or
	 * a negative value when the channel gives none.
	 */
	public int AbekasVideoGetFrame(int channel, int[] argb, int width, int height);
}
