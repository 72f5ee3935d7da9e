package app.backup.gdrive;

public final class SilentFailureListener implements f.e.b.b.n.e_2 {
    /**
     * A single shared instance for tasks whose failures need no handling.
     */
    public static final SilentFailureListener INSTANCE = new SilentFailureListener();

    @Override
    public final void b(Exception e) {
        // the failure is ignored
    }
}
