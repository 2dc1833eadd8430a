/*
 * Marks a field with a memberless annotation that stays readable through reflection at run time.
 */
package com.pridalio.android.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ReservedFilterKey {
}
