package com.tallarix.abekas.ogp.server.device;

/**
 * Prints the server's messages with their level: 0 information, 1 warning, 2 error.
 */
public class Logger {

	private static final String[] LEVELS = {"INFO", "WARNING", "ERROR"};

	public static void log(String message) {
		log(0, message);
	}

	public static void log(int level, String message) {
		// A level outside 0..2 prints as its number, as "[7] ..."; levels 2 and up go to stderr.
		String name = level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
		(level >= 2 ? System.err : System.out).println("[" + name + "] " + message);
	}
}
