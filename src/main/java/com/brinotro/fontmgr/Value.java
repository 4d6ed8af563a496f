/*
 * A mutable integer whose text form is the decimal number. setValue(String) throws
 * NumberFormatException on text that is not a number.
 */
package com.brinotro.fontmgr;

class Value {
	public int value;

	public Value(int v) {
		setValue(v);
	}

	public void setValue(int v) {
		value = v;
	}

	public void setValue(String v) {
		value = Integer.parseInt(v);
	}

	public String getValue() {
		return String.valueOf(value);
	}

	public int getValueInt() {
		return value;
	}

	public Value clone() {
		return new Value(value);
	}
}
