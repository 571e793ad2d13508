package com.sytanor.builder;

/**
 * How generated files are filed. REWRITE replaces a file that is already there.
 */
public enum FilingMode {
	/**
	 * The only mode, and the one every genAll call in the tests passes.
	 */
	REWRITE
}
