package com.google.android.play.core.tasks;

/** Stand-in replacement for Play Core's task-completion listener (see README). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
