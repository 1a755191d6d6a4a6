// Stand-in for Gradle's WorkerExecutor: the transform API's Context names it (getWorkerExecutor()), so the example's
// Context needs the type to compile; nothing calls it.
package org.gradle.workers;

/**
 * Has no members here, unlike Gradle's WorkerExecutor, which declares await and the noIsolation,
 * classLoaderIsolation and processIsolation methods.
 */
public interface WorkerExecutor {
}
