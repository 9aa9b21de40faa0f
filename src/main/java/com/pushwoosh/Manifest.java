/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.pushwoosh;

public final class Manifest {
	  public final static class permission {
	    public static final String C2D_MESSAGE = "com.ixvarex.englishstory.permission.C2D_MESSAGE";
	  }
	}
