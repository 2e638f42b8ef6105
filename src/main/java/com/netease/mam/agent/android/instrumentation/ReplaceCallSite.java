package com.netease.mam.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static method that stands in for a library call at the app's call sites; scope names
 * the class whose call it replaces.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ReplaceCallSite {
    /**
     * Empty by default. When given, it names the class with slashes, as in java/net/URL.
     */
    String scope() default "";
}
