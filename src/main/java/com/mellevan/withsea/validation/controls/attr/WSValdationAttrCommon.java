/*
 * Holds two shared namespace strings that XML attribute lookups can pass as their namespace
 * argument.
 */
package com.mellevan.withsea.validation.controls.attr;

public class WSValdationAttrCommon {
    public static final String NSANDROID =
            "http://schemas.android.com/apk/res/android";

    public static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";
}
