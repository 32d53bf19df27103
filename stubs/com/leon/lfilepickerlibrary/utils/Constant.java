package com.leon.lfilepickerlibrary.utils;

/** Stand-in for the file picker library: the key of the chosen paths in the result intent. */
public class Constant {
	public static final String RESULT_INFO = "paths";
}
