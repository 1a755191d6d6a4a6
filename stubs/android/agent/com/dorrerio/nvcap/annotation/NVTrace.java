// Stand-in for the mobile agent's @NVTrace: marks the classes and methods NVTransformer instruments.
package com.dorrerio.nvcap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface NVTrace {
}
