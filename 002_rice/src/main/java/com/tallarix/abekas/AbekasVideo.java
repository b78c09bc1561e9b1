package com.tallarix.abekas;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;

/**
 * Loads the Abekas video library: AbekasVideo.dll on Windows, libAbekasVideo.so elsewhere
 * (found on jna.library.path).
 */
public class AbekasVideo {

	private static final String LIBRARY = "AbekasVideo";

	/**
	 * Guarded by the class lock of both static methods.
	 */
	private static AbekasVideoInterface shared;

	//Return singleton
	public static synchronized AbekasVideoInterface getAbekas(){
		if (shared == null) {
			// On Windows the full file name is given; elsewhere JNA adds "lib" and ".so" to the
			// bare name.
			shared = Native.load(Platform.isWindows() ? LIBRARY + ".dll" : LIBRARY, AbekasVideoInterface.class);
		}
		return shared;
	}

	/** Releases the library; the next getAbekas() loads it again. */
	public static synchronized void destroyAbekas(){
		if (shared != null) {
			// Closes the library under the same name it was loaded by, so the next getAbekas()
			// loads it again.
			NativeLibrary.getInstance(Platform.isWindows() ? LIBRARY + ".dll" : LIBRARY).close();
			shared = null;
		}
	}
}
