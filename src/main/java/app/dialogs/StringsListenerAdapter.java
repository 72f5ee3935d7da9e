/*
 * Progress callback that forwards each batch of strings to the held PublishTask through
 * PublishTask's static publish method.
 */
package app.dialogs;

public class StringsListenerAdapter implements ProgressListener {

    public final PublishTask publishTask;

    public StringsListenerAdapter(PublishTask publishTask) {
        this.publishTask = publishTask;
    }

    @Override
    public void onProgress(String... items) {
        PublishTask.publish(publishTask, items);
    }
}
