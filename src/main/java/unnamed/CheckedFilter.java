package unnamed;

/**
 * Returns null when the job check passes and the failure marker otherwise.
 */
public final class CheckedFilter extends ConditionalOp
{
    public final JobHandle job;

    public CheckedFilter(PendingNode job, JobHandle c)
    {
        super(job);
        this.job = c;
    }

    @Override
    public final ConditionState evaluate(Object touchedNode)
    {
        // A cancelling job yields null; otherwise the conditionFalse marker is returned.
        boolean isCancelling = job.isCancelling();
        if(isCancelling)
            return null;
        ConditionState result = ColorUtilsBase.conditionFalse;
        return result;
    }
}
