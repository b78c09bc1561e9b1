package com.tallarix.abekas;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Takes the frames of one Abekas channel into its AbekasImage on a daemon thread and tells its
 * observers of each; the thread ends, and the channel is closed, when the last observer leaves.
 */
@SuppressWarnings("deprecation")
public class AbekasReceiver extends Observable {

	/**
	 * 320 × 180 is 16:9; with 40 ms between frames, at most 25 frames come each second.
	 */
	private static final int WIDTH = 320;
	private static final int HEIGHT = 180;
	private static final int FRAME_MILLIS = 40;

	private final int channel;
	private final AbekasVideoInterface video;
	private final AbekasImage image = new AbekasImage();
	private volatile boolean receiving = true;

	/**
	 * Opens the channel.
	 *
	 * @param channel the channel (0 = A, 1 = B, etc.)
	 * @throws IOException when the video library or the channel can't be had
	 */
	public AbekasReceiver(int channel) throws IOException {
		this.channel = channel;
		try {
			video = AbekasVideo.getAbekas();
		} catch (UnsatisfiedLinkError e) {
			throw new IOException("The Abekas video library can't be loaded.", e);
		}
		if (video.AbekasVideoOpen(channel) != 0) {
			throw new IOException("Abekas channel " + channel + " can't be opened.");
		}
		Thread thread = new Thread(this::receive, "Abekas channel " + channel);
		thread.setDaemon(true);
		thread.start();
	}

	public AbekasImage getImage() {
		return image;
	}

	/**
	 * Once the last observer leaves, the receiving thread stops at its next check and closes the
	 * channel.
	 */
	@Override
	public synchronized void deleteObserver(Observer o) {
		super.deleteObserver(o);
		if (countObservers() == 0) {
			receiving = false;
		}
	}

	private void receive() {
		// One buffer is reused for every frame; setRGB copies it into the new image.
		int[] argb = new int[WIDTH * HEIGHT];
		// A negative answer from the library ends receiving just as the last observer leaving
		// does.
		while (receiving && video.AbekasVideoGetFrame(channel, argb, WIDTH, HEIGHT) >= 0) {
			image.setFrame(argb, WIDTH, HEIGHT);
			setChanged();
			notifyObservers(image);
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
		}
		video.AbekasVideoClose(channel);
	}
}
