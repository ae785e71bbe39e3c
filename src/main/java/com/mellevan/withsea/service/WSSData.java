/*
 * Declares an empty class with no fields or methods.
 */
package com.mellevan.withsea.service;

public class WSSData {
}
