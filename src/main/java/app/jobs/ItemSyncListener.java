package app.jobs;

/**
 * Marker interface with no methods; implementers only declare it.
 */
public interface ItemSyncListener {

}
