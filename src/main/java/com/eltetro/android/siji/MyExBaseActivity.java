package com.eltetro.android.siji;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Base activity that sets its layout from @LayoutId, binds the @ViewReferenceId fields and then
 * hands over to onBaseCreated.
 */
public abstract class MyExBaseActivity extends MyBaseActivity {
	private static final String LOG_TAG = MyExBaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutId layoutId = this.getClass().getAnnotation(LayoutId.class);
		// A missing annotation or a value of 0 leaves the content view unset.
		if (null != layoutId && 0 != layoutId.value()) {
			this.setContentView(layoutId.value());
		}

		// Fields of every class between this one and the concrete activity are bound.
		for (Class<?> cls = this.getClass(); cls != MyExBaseActivity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewReferenceId viewReferenceId = field.getAnnotation(ViewReferenceId.class);
				if (null == viewReferenceId || 0 == viewReferenceId.value()) {
					continue;
				}
				try {
					// getDeclaredFields includes private fields, so access has to be opened first.
					field.setAccessible(true);
					// findViewById gives null for an id that is not in the layout, and the field
					// is then set to null without an error.
					field.set(this, this.findViewById(viewReferenceId.value()));
				} catch (Exception e) {
					// A failed binding is only logged, and the remaining fields are still bound.
					Log.e(LOG_TAG, "bind " + field.getName() + ": " + e.getMessage());
				}
			}
		}

		this.onBaseCreated(savedInstanceState);
	}

	/**
	 * Called at the end of onCreate, after the layout is set and the views are bound.
	 */
	protected abstract void onBaseCreated(Bundle savedInstanceState);

	public Activity getInstanceActivity() {
		return this;
	}
}
