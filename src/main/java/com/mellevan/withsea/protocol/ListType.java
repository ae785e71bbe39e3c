/*
 * Field annotation, kept at runtime, that names a list field's element class; it is Object when
 * unset.
 */
package com.mellevan.withsea.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ListType {
    Class lType() default Object.class;
}
