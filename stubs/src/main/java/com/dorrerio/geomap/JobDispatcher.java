package com.dorrerio.geomap;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the map library: runs tile loader jobs one after another on a daemon thread.
 */
public class JobDispatcher
{
  private static final JobDispatcher instance = new JobDispatcher();

  private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<Runnable>();
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, jobs, r -> {
    Thread t = new Thread(r, "TileLoaderJobDispatcher");
    t.setDaemon(true);
    return t;
  });

  public static JobDispatcher getInstance()
  {
    return instance;
  }

  public void addJob(Runnable job)
  {
    executor.execute(job);
  }

  /** Drops the jobs not started yet. */
  public void cancelOutstandingJobs()
  {
    jobs.clear();
  }
}
