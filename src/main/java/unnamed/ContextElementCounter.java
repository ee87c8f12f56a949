/*
 * Fold step that counts how many elements of a coroutine context match, by key and identity, the
 * elements in the collector's collectContext. A non-job element adds one on a match and returns
 * Integer.MIN_VALUE on a mismatch. For the job element, the job chain is walked up past scope
 * coroutines and must end at the collected job, or an IllegalStateException is thrown.
 */
package unnamed;

public final class ContextElementCounter extends Lambda implements FoldOperation {

    public final SafeCollector collector;

    public ContextElementCounter(SafeCollector collector) {
        super(2);
        this.collector = collector;
    }

    @Override
    public final Object invoke(Object count, Object element) {
        int countValue = ((Number)count).intValue();
        ContextElement contextElement = (ContextElement)element;
        ContextKey key = contextElement.getKey();

        ContextElement collectedElement = this.collector.collectContext.get(key);
        if (key != CoroutineKeys.jobKey) {
            if (contextElement != collectedElement) {
                // Returning MIN_VALUE instead of throwing keeps the count negative, so later
                // increments cannot make it look like a real count.
                return Integer.MIN_VALUE;
            } else {
                ++countValue;
                return countValue;
            }
        } else {
            Job collectedJob = (Job)collectedElement;
            Job job = (Job)contextElement;

            // Walk up through scope coroutines to find the job that emits
            Job emittingJob = null;
            while (job != null) {

                // The walk stops at the collected job or at the first job that is not a scope
                // coroutine; a scope coroutine is replaced by its parent, and a missing parent
                // handle ends the walk with null.
                if (job == collectedJob || !(job instanceof ScopeCoroutine)) {
                    emittingJob = job;
                    break;
                }

                ChildHandle handle = ((ScopeCoroutine)job).parentHandle();
                if(handle != null) {
                    job = handle.getParent();
                } else {
                    job = null;
                }
            }

            if (emittingJob != collectedJob) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                        + emittingJob + ", expected child of " + collectedJob
                        + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                        .toString());
            } else {
                // The job adds one only when a job was collected; if both the collected job and
                // the walk result are null, the count passes through unchanged.
                if (collectedJob != null) {
                    ++countValue;
                }
                return countValue;
            }
        }
    }
}
