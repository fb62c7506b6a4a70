/*
 * Declares a single native method that takes two strings and returns an int.
 */
package com.quabemex.dianjing.jni;

public class Jni {
	
	public native int getCallback(String pkg, String sig);

}
