/* Stand-in for Google Play services' Tasks: makes Tasks that have already succeeded. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    /** A task that has already succeeded with result. */
    @NonNull
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new DoneTask<>(result);
    }

    private static final class DoneTask<TResult> extends Task<TResult> {

        private final TResult result;

        DoneTask(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @NonNull
        @Override
        public Task<TResult> addOnCompleteListener(@NonNull Activity activity,
                @NonNull final OnCompleteListener<TResult> listener) {
            // The activity argument is ignored, unlike Play services, which removes an
            // activity-scoped listener when that activity stops.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }
    }
}
