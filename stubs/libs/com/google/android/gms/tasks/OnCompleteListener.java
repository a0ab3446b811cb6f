/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services (not to be
 * had here): called when a task completes, whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
