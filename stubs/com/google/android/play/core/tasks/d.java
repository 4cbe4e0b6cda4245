/* Stand-in for Play Core in-app updates (com.google.android.play.core), under the shrunk names this project calls. No Play Store is reached: an update is available only when a run names a newer version (-Dplay.update.versionCode=N). Not the real library. */
package com.google.android.play.core.tasks;

/** Task, here always complete: a listener added is called at once, on the calling thread. */
public class d<ResultT> {
    private final ResultT result;
    private final Exception exception;

    public d(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** addOnFailureListener */
    public d<ResultT> a(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /** addOnSuccessListener */
    public d<ResultT> c(OnSuccessListener<? super ResultT> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
