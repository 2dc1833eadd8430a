package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  An annotation that marks a field as an optional key.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface OptionalKey {

    /**
     * Returns a variable type.
     * @return a class type
     */
    Class parameterType();

    /**
     * Returns the default value of the variable.
     * @return a default value
     */
    String defaultValue();

}
