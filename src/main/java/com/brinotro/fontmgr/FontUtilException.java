/*
 * Checked exception carrying only a message, for FontUtil's reflection failures.
 */
package com.brinotro.fontmgr;

class FontUtilException extends Exception {

	private static final long serialVersionUID = -7348026297764656081L;

	public FontUtilException (String msg) {
        super(msg);
	}

}
