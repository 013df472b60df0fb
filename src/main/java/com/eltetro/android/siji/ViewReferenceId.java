/*
 * Runtime-retained annotation for fields; it carries a view id in value, which is 0 when omitted,
 * and can be read by reflection.
 */
package com.eltetro.android.siji;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据ViewReferenceId初始化布局实例
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewReferenceId {
 int value() default 0;
}
