/*
 * Field annotation, kept at runtime, that tags a protocol field as a plain value (the default), a
 * nested object or a list.
 */
package com.mellevan.withsea.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonCsv {
    MType mType() default MType.value;

    enum MType {
        value, obj, list
    }
}
