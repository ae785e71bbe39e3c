/*
 * Holds one mutable int, order, which starts at zero.
 */
package com.mellevan.withsea.protocol;

public class OrderNum{
    public int order;
}
