/*
 * Runtime-retained annotation for types; it carries a layout resource id in value, which is 0 when
 * omitted.
 */
package com.eltetro.android.siji;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据LayoutId初始化布局
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutId {
  int value() default 0;
}
