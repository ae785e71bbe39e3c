/* Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry serves: only what service/WSJobService uses. */
package com.firebase.jobdispatcher;

/** The job being run. */
public interface JobParameters {
}
