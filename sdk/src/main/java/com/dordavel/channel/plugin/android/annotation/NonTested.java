package com.dordavel.channel.plugin.android.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that has no automated test yet.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonTested {
}
