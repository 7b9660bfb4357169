/* Stand-in for Google Play services' Task: the result of work that the stand-ins finish at once. */
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Posts listener.onComplete(this) to the main looper and returns this task. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull Activity activity,
            @NonNull OnCompleteListener<TResult> listener);
}
