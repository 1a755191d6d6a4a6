// Stand-in for Gradle's LoggingManager: the transform API's Context names it (getLogging()), so the example's Context
// needs the type to compile; nothing calls it.
package org.gradle.api.logging;

/**
 * Has no members here, unlike Gradle's LoggingManager, which extends LoggingOutput and declares
 * the captureStandardOutput and captureStandardError methods.
 */
public interface LoggingManager {
}
