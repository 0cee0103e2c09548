package com.google.android.gms.tasks;

/**
 * Stand-in (see Task).
 */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
