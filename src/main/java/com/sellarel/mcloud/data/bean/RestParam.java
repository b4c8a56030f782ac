package com.sellarel.mcloud.data.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a request that the server's answer fills back (see
 * {@link AbstractRequestAssembler#unPack}): field_name is its key there, the field's own name when
 * empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RestParam {
    String field_name() default "";

    boolean required() default false;
}
