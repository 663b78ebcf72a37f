/*
 * Keeps one process-wide stack of open activities, so other code can reach the newest one or close
 * groups of them. BaseActivity and BaseFragmentActivity push themselves in onCreate and call
 * finishActivity in onDestroy, which removes them. The finish helpers below only call finish(), so
 * entries leave the stack later through that onDestroy path.
 */
package com.zallevik.ebochong.base;

import android.app.Activity;

import com.zallevik.ebochong.activity.MainActivity;

import java.util.Stack;

/**
 * 管理已打开的Activity
 */
public class ActivityStack {	
	private static Stack<Activity> activities=new Stack<>();
	
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	public static void removeActivity(Activity activity) {
		if (activity!=null) {
			activities.remove(activity);
			activity.finish();
		}
	}
	
	public static void finishActivity(Activity activity) {
		removeActivity(activity);
	}

	public static void finishActivityByName(String activityName) {
		Activity activity=null;
		// Names match case-insensitively on the simple class name, and only the first match in
		// push order is finished.
		for(Activity tmp:activities){
			if(tmp.getClass().getSimpleName().equalsIgnoreCase(activityName)){
				activity=tmp;
				break;
			}
		}
		if(activity!=null)activity.finish();
	}
	
	public static Activity getTopActivity() {
		// Stack.lastElement throws NoSuchElementException when no activity is registered, so
		// callers must cope with an empty stack.
		return activities.lastElement();
	}

	public static void finishAllActivities() {
		// Like finishAllExceptMain, removal from the stack happens later in each onDestroy.
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	public static void finishAllExceptMain() {
		for (Activity a : activities) {
			if (!(a instanceof MainActivity) && !a.isFinishing()) {
				a.finish();
			}
		}
	}
}
