/*
 * Stores a decimal as an int scaled by a factor, 100 by default. setValue parses text into that
 * int with rounding, and getValue divides back and formats with at most two decimals.
 */
package com.brinotro.fontmgr;

import java.text.DecimalFormat;

class FloatValue extends Value {
    public static final float DEFAULT_SCALE = 100f;
    public float scale = DEFAULT_SCALE;

    public static final DecimalFormat FLOAT_DF = new DecimalFormat("###0.0#");

    public FloatValue(int v, float scale) {
        super(v);
        this.scale = scale;
    }

    public FloatValue(int v) {
        this(v, DEFAULT_SCALE);
    }

    @Override
    public void setValue(final String v) {
        if (v == null || v.equals("")) {
            this.value = 0;
        } else {
            // For example, "1.237" with scale 100 gives round(123.7) = 124, which getValue shows
            // as "1.24"; empty or null text stores 0.
            this.value = Math.round(Float.parseFloat(v) * scale);
        }
    }

    @Override
    public String getValue() {
        return FLOAT_DF.format(value / scale);
    }

    @Override
    public FloatValue clone() {
        return new FloatValue(this.value, this.scale);
    }
}
