package com.mysql.merlin.ui.taglib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a tag attribute on its setter, as listed in the tag library descriptor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WidgetTagAttribute {
	String description();

	boolean required() default false;
}
