/*
 * Loads the native Mira API library through JNA on first use and then returns the same
 * AbekasDLLInterface proxy to every caller, picking the 32-bit or 64-bit library name on Windows.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper;

import com.sun.jna.Native;
import com.sun.jna.Platform;

public class AbekasDLL {

	/**
	 * Cached proxy; null until the first call to getAbekas assigns it.
	 */
	private static AbekasDLLInterface shared;
	
	private static boolean failed = false;

	//Return singleton
	public static AbekasDLLInterface getAbekas(){
		
		if(failed) return null;
		
		if (shared == null) { 
			// Off Windows the library is loaded by its plain name (libASMiraAPI.so on jna.library.path).
			if(Platform.isWindows()){
				if (!Platform.is64Bit()) {
					System.loadLibrary("ASMiraAPI");
					shared = Native.loadLibrary("ASMiraAPI.dll", AbekasDLLInterface.class);
				} else {
					System.loadLibrary("ASMiraAPI64");
					shared = Native.loadLibrary("ASMiraAPI64.dll", AbekasDLLInterface.class);
				}
			} else {
				shared = Native.loadLibrary("ASMiraAPI", AbekasDLLInterface.class);
			}
			if(shared == null) System.out.println("NULL LIBRARY RETURNED");
			
		}
		return shared;
	}

	public static void destroyAbekas(){	
	}
}
