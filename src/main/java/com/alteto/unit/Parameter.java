package com.alteto.unit;

public class Parameter {
	/** True while ADActivity is shown. */
	public static boolean isAdActivity = false;
}
