/*
 * Runtime-retained field annotation carrying an int id, which defaults to -1 when none is given.
 */
package com.zallevik.ebochong.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindId {
    int id() default -1;
}
