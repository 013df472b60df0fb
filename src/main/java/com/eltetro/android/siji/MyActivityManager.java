/*
 * Singleton that tracks live MyBaseActivity instances in insertion order and finishes them in
 * bulk. It also keeps separate static references to the login and main activities, which
 * getCurActivity falls back to when the tracked list is empty.
 */
package com.eltetro.android.siji;

import android.app.Activity;

import com.eltetro.android.siji.main.LoginActivity;
import com.eltetro.android.siji.main.MainActivity;

import java.util.LinkedList;
import java.util.List;

public class MyActivityManager {
	private static MyActivityManager instance = null;
	private List<MyBaseActivity> activityList = null;
	private static Activity loginActivity = null;
	private static Activity mainActivity = null;
	
	/**
	 * The instance is created lazily on the first call, and every caller then shares its list.
	 */
	public static MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}
	
	private MyActivityManager() {
		activityList = new LinkedList<MyBaseActivity>();
	}
	
	public void addActivity(MyBaseActivity activity) {
		activityList.add(activity);
	}
	
	public void removeActivity(MyBaseActivity activity) {
		activityList.remove(activity);
	}
	
	/**
	 * Finishes every tracked activity and empties the list. The login and main references are not
	 * touched, so whichever of them is still running is what remains.
	 */
	public void robackMainActivity() {
		for (MyBaseActivity activity : activityList) {
			// finish() only requests teardown, and onDestroy's removeActivity runs later, so the
			// list is not changed during this loop.
			activity.finish();
		}
		activityList.clear();
	}
	
	/**
	 * Prefers the most recently added tracked activity that is not yet destroyed, then main, then
	 * login unless finishing. It returns null if none is left.
	 */
	public Activity getCurActivity() {
		// The last element is the activity added most recently; its finishing state is not checked
		// here.
		if (activityList != null && activityList.size() > 0)
			return activityList.get(activityList.size()-1);
		else if (mainActivity != null && !mainActivity.isFinishing())
			return mainActivity;
		else if (loginActivity != null && !loginActivity.isFinishing())
			return loginActivity;
		return null;
	}
	
	public void setLoginActivity(LoginActivity activity) {
		loginActivity = activity;
	}
	
	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}
	
	/**
	 * Finishes the tracked activities and then terminates the process with status 0, so the list
	 * is never cleared.
	 */
	public void exit() {
		for(MyBaseActivity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
}
