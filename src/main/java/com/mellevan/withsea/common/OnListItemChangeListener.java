/*
 * Callback that receives a list of items after it has changed.
 */
package com.mellevan.withsea.common;

import java.util.ArrayList;

public interface OnListItemChangeListener<T>{
    void onChange(ArrayList<T> changedList );
}
