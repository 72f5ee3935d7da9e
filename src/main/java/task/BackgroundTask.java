package task;

/**
 * The same background task as {@link tasks.BackgroundTask}, under the package name some tasks use.
 */
public abstract class BackgroundTask extends tasks.BackgroundTask {
}
