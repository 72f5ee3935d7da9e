/*
 * Forwards each batch of progress messages it receives to the static PublishTask.publishProgress,
 * together with the PublishTask given at construction.
 */
package app.jobs;

import app.dialogs.ProgressListener;

public class MessageListenerAdapter implements ProgressListener {
    public final PublishTask adapter;

    public MessageListenerAdapter(PublishTask task) {
        this.adapter = task;
    }

    @Override
    public void onProgress(String... messages) {
        PublishTask.publishProgress(this.adapter, messages);
    }
}
