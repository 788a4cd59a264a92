/*
 * Keeps each enqueued work item in a static queue per job id, beside Robolectric's own record.
 * Unlike the system, nothing runs until run() is called; it builds and binds each waiting job's
 * service and feeds it the items through a callback until the queue is empty, then destroys the
 * service.
 */
package stubdevice;

import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the phone's job scheduler: keeps the work the app enqueues (JobIntentService does)
 * and, as the system does, binds the job's service and hands it the work until none is left.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final Map<Integer, Deque<JobWorkItem>> work = new HashMap<>();
    static final Map<Integer, JobInfo> jobs = new HashMap<>();
    static final Set<Integer> running = new HashSet<>();
    static Application app;

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            reset();
            work.computeIfAbsent(job.getId(), k -> new ArrayDeque<>()).add(item);
            jobs.put(job.getId(), job);
        }
        return super.enqueue(job, item);
    }

    static void reset() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            work.clear();
            jobs.clear();
            running.clear();
        }
    }

    /** Starts the service of each job that has work waiting and none running. */
    static void run() {
        synchronized (work) {
            reset();
            for (Map.Entry<Integer, Deque<JobWorkItem>> e : work.entrySet()) {
                int id = e.getKey();
                if (!e.getValue().isEmpty() && running.add(id)) {
                    start(id, jobs.get(id));
                }
            }
        }
    }

    static void start(int id, JobInfo job) {
        ServiceController<? extends Service> c = Robolectric.buildService(Phone.load(job.getService().getClassName(), Service.class)).create();
        Binder callback = new Binder();
        callback.attachInterface((IJobCallback) Maps.proxy(IJobCallback.class, (p, m, a) -> {
            if (m.getName().equals("dequeueWork")) {
                synchronized (work) {
                    JobWorkItem w = work.get(id).poll();
                    if (w == null) {
                        // the service has done all its work: the system ends the job and unbinds
                        Maps.post(c::destroy);
                        running.remove(id);
                    }
                    return w;
                }
            }
            return m.getName().equals("completeWork") ? Boolean.TRUE : Maps.zero(m.getReturnType());
        }), IJobCallback.class.getName());
        try {
            IJobService.Stub.asInterface(c.get().onBind(new Intent().setComponent(job.getService())))
                    .startJob(new JobParameters(callback, null, id, job.getExtras(), null, null, 0, false, false, false, null, null, null));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
