/*
 * Single-method callback that receives an integer position.
 */
package com.mellevan.withsea.gallery;

public interface IGridCheckEventListener {
    public void check( int pos );
}
