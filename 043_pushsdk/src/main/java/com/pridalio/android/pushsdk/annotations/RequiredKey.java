package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  An annotation that marks a field as a required key.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface RequiredKey {

    /**
     * Returns a option type.
     * @return a string of option type
     */
    String pushType() default "ALL";


    /**
     * Returns a variable type.
     * @return a class type
     */
    Class parameterType();
}
