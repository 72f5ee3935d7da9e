/*
 * Holds a DocumentRepository reference passed in at construction.
 */
package app.jobs;

import app.util.DocumentRepository;

public class ItemHolder {
    public DocumentRepository session;

    public ItemHolder(DocumentRepository session) {
        this.session = session;
    }
}
