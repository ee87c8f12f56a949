/*
 * A handler node stored in a job's state. It reports itself active with no parent handler list. On
 * completion it removes itself: it unlinks from a handler list, or it swaps itself out when it is
 * the job's only state.
 */
package unnamed;

import sun.misc.Unsafe;

/**
 * Handler node that is registered in the state of a job.
 */
public abstract class JobNode extends LinkedListNode implements Disposable, IncompleteState, ContextElement2
{
    public Job job;
    @Override
    public final HandlerList getParentHandle()
    {
        return null;
    }

    @Override
    public final boolean isActive()
    {
        return true;
    }

    public abstract void onCancelled(Throwable cause);

    /**
     * Throws LateinitException if job was never assigned, so onCompleted and toString need the job
     * to be set first.
     */
    public final Job getJob()
    {
        Job implicitJob = job;
        if(implicitJob == null)
        {
            LateinitException exception = new LateinitException("lateinit property job has not been initialized");
            CalcTapeUtils.sanitizeStackTrace(exception, CalcTapeUtils.class.getName());
            throw exception;
        }
        return implicitJob;
    }
    @Override
    public final void onCompleted()
    {
        Job job = getJob();


        // Re-reads the state on each pass. A non-node state with a handler list unlinks this node,
        // and a state that is another node leaves things unchanged.
        while (true)
        {
            Object state = job.getState();
            if(!(state instanceof JobNode))
            {
                if(state instanceof IncompleteState)
                {
                    HandlerList list = ((IncompleteState)state).getParentHandle();
                    if(list != null)
                        remove();
                }
                return;
            }
            if(state != this)
                return;

            // Replace this node in the job state
            Unsafe unsafe = UnsafeAccess.unsafe;
            // CAS replaces this node with the shared holder. On failure, a changed state goes back
            // to the outer loop, and an unchanged one retries.
            while(true)
            {
                if(unsafe.compareAndSwapObject(
                        job,
                        Job.stateOffset,
                        state,
                        CalcTapeUtils.trueHolder))
                {

                    return;
                }
                if(unsafe.getObjectVolatile(
                        job,
                        Job.stateOffset)
                        != state)
                    break;
            }
        }
    }
    @Override
    public final String toString()
    {
        return getClass().getSimpleName() + '@' + ButtonTextFitter.hexAddress(this) + "[job@" + ButtonTextFitter.hexAddress(getJob()) + ']';
    }
}
