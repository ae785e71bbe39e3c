/*
 * Type-level annotation, kept at runtime, that carries one class value, lType, which defaults to
 * Object.
 */
package com.mellevan.withsea.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PremiumChangeCant {
    Class lType() default Object.class;
}
