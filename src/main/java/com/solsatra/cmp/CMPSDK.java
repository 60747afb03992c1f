/*
 * Holds the activity and host view group that the rest of the package draws into, and offers
 * helpers that run work on the Android main thread, either blocking or posted. Initialize sets
 * that shared static state. InitializeForUnity instead creates a full-screen RelativeLayout over
 * the activity's content and registers it, but only if no host is set yet. ApplyUnityHack walks
 * the whole view tree from the host's root and clears the on-top Z-order of every SurfaceView, so
 * views added later can appear above it.
 */
package com.solsatra.cmp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CMPSDK {

	private static Activity s_activity = null;
	private static ViewGroup s_viewGroup = null;

	public static Activity GetActivity() {
		return s_activity;
	}

	public static Context GetApplicationContext() {
		try {
			// A null activity throws here, and the catch turns that into a null result, so callers
			// get null until Initialize has run.
			return s_activity.getApplicationContext();
		} catch (Exception e) {
			return null;
		}

	}

	public static Context GetContext() {
		try {
			return s_viewGroup.getContext();
		} catch (Exception e) {
			return null;
		}
	}

	public static ViewGroup GetParentView() {
		return s_viewGroup;
	}

	public static void Initialize(Activity activity, ViewGroup viewGroup) {
		s_activity = activity;
		s_viewGroup = viewGroup;
	}

	/**
	 * @brief This method iterates through the given ViewGroup recursively and moves every SurfaceView it finds out of
	 * the "on top" Z-order, so that overlays are visible on top of the SurfaceView instances.
	 */
	private static void TraverseAllChildViewsRecursively(ViewGroup viewGroup) {
		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				TraverseAllChildViewsRecursively((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				((SurfaceView) child).setZOrderOnTop(false);
			}

		}
	}

	/**
	 * @brief This method attempts to move the Unity SurfaceView to the background. This allows us to overlay Android views
	 * over the Unity View.
	 */
	public static void ApplyUnityHack() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Starts from the root view rather than the host, so SurfaceViews outside the
					// host layout are reached too. With no host set, getRootView throws and the
					// task ends without effect.
					disableSurfaceViewsOnTop((ViewGroup) getHostViewGroup().getRootView());
				} catch (Exception e) {
				}
			}
		};
		RunOnMainThreadAsync(runnable);
	}

	static ViewGroup getHostViewGroup() {
		return s_viewGroup;
	}

	static void disableSurfaceViewsOnTop(ViewGroup viewGroup) {
		TraverseAllChildViewsRecursively(viewGroup);
	}

	public static void RunOnMainThread(Runnable runnable) {

		// On the main thread the runnable runs inline, because posting it and then waiting would
		// block the very thread that has to run it.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			MainThreadTask mainThreadTask = new MainThreadTask(runnable);
			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
			mainThreadHandler.post(mainThreadTask);
			// The caller stays blocked until the main thread has finished the task.
			mainThreadTask.waitUntilFinished();
		}
	}

	public static void RunOnMainThreadAsync(Runnable runnable) {

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static void InitializeForUnity(final Activity activity) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Keeps a second overlay layout from being added when a host is already
					// registered.
					if (getHostViewGroup() == null) {
						RelativeLayout layout = new RelativeLayout(activity);
						activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						Initialize(activity, layout);
					}
				} catch (Exception e) {
				}
			}
		};
		RunOnMainThreadAsync(runnable);
	}

}
