/*
 * Holds the app's custom push-message permission name as a string constant for code to reference.
 */
package com.velvafen.rental;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.velvafen.rental.permission.JPUSH_MESSAGE";
	}
}
