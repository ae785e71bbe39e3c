/*
 * Quality levels, each holding an int; getValue returns it unchanged, except for TINY, whose value
 * goes through WSUtil.pxToDip.
 */
package com.mellevan.withsea.gallery;

import com.mellevan.withsea.util.WSUtil;

public enum ImageQuality {
    TINY(120),
    GENERAL(200),
    HIGH(800),
    ORIGINAL(0);

    private final int value;

    private ImageQuality( int suppliedValue ) {
        value = suppliedValue;
    }

    public int getValue() {
        if(this.equals(TINY))
            return WSUtil.pxToDip(this.value);
        else return this.value;
    }
}
