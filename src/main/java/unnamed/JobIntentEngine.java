/*
 * Job-service engine bound to a JobIntentService, holding that service and its own lock object.
 * Starting a job returns true, and stopping a job throws a NullPointerException.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;

import androidx.core.app.JobIntentService;

public final class JobIntentEngine extends JobServiceEngine {

    public final Object lock;
    public final JobIntentService service;

    public JobIntentEngine(JobIntentService serv) {
        super(serv);
        service = serv;
        lock = new Object();
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        // Returning true tells the job scheduler that the work continues after this call returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        throw new NullPointerException();
    }
}
