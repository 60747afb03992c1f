/*
 * Process-wide static helpers. They hold the host Activity and parent ViewGroup, which setActivity
 * and setParentView must supply before other classes use them, and they move work onto the main
 * thread. Orientation is set and restored either through native calls, when nativeIsUnityMode
 * reports true, or directly on the Activity.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class Utils {

    /**
     * -1 means not captured yet. The first applyOrientation stores the Activity's value and it is
     * never cleared, so resetOrientation always restores the first value captured. If nothing was
     * captured it sets -1, SCREEN_ORIENTATION_UNSPECIFIED.
     */
    static int savedOrientation = -1;
    static Activity activity;
    static ViewGroup parentView;

    static Activity getActivity() {
        return activity;
    }

    static Context getContext() {
        // null before setParentView, which OmSDK.StartAnalytics checks for.
        return parentView != null ? parentView.getContext() : null;
    }

    static ViewGroup getParentView() {
        return parentView;
    }

    public static long getTime() {
        return nativeGetTime();
    }

    public static native long nativeGetTime();

    /**
     * Returns false when the native library is not linked or the call throws.
     */
    public static boolean isUnityMode() {
        try {
            return nativeIsUnityMode();
        } catch (UnsatisfiedLinkError ignored) {
        } catch (Exception ignored) {
        }
        return false;
    }

    public static native boolean nativeIsUnityMode();

    public static void resetOrientation() {
        if (isUnityMode()) {
            try {
                nativeRestoreOrientation();
            } catch (UnsatisfiedLinkError ignored) {
            } catch (Exception ignored) {
            }
            return;
        }

        runOnMainThreadAndWait(new Runnable() {
            public void run() {
                // Requires setActivity to have been called.
                getActivity().setRequestedOrientation(savedOrientation);
            }
        });
    }

    public static native void nativeSetOrientation(int orientation);

    public static native void nativeRestoreOrientation();

    /**
     * Runs inline on the main thread, where posting and then waiting would block forever.
     * Elsewhere it posts and polls until the task ends; an exception in the task is thrown on the
     * main thread, not to this caller.
     */
    public static void runOnMainThreadAndWait(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            runnable.run();
        else {
            SyncRunnable syncRunnable = new SyncRunnable(runnable);
            new Handler(Looper.getMainLooper()).post(syncRunnable);
            syncRunnable.await();
        }
    }

    /**
     * Does not wait. Off the main thread it posts through the parent view, so setParentView must
     * have been called.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            runnable.run();
        else
            getParentView().post(runnable);
    }

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
        // While this activity is in front, the volume keys adjust the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void applyOrientation(final int orientation) {
        if (isUnityMode()) {
            try {
                nativeSetOrientation(orientation);
            } catch (UnsatisfiedLinkError ignored) {
            } catch (Exception ignored) {
            }
            return;
        }

        runOnMainThreadAndWait(new Runnable() {
            public void run() {
                // The first orientation change records what to restore later.
                if (savedOrientation == -1)
                    savedOrientation = getActivity().getRequestedOrientation();
                // Values other than 0, 1 or 2 leave the orientation unchanged.
                if (orientation == 2) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else if (orientation == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientation == 0) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        });
    }

    public static void setParentView(ViewGroup parentView) {
        Utils.parentView = parentView;
    }

    /**
     * Wraps a task so another thread can block until the main thread has run it.
     */
    static class SyncRunnable implements Runnable {

        Runnable task;
        /**
         * volatile so the polling thread sees the write made on the main thread.
         */
        volatile boolean done;

        SyncRunnable(Runnable task) {
            this.task = task;
            done = false;
        }

        public void await() {
            while (!done) {
                try {
                    // Polls every 10 ms; interrupts are ignored, so waiting continues until the
                    // task ends.
                    Thread.sleep(10);
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // In finally, so the waiter is released even if the task throws.
                done = true;
            }
        }
    }
}
