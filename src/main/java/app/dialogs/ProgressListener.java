/*
 * Callback contract that receives text lines from a publish run.
 */
package app.dialogs;

/**
 * Receives progress lines from a publish run (app.jobs.MessageListenerAdapter forwards them to
 * its PublishTask): one text, or a label and a name.
 */
public interface ProgressListener {
    void onProgress(String... messages);
}
