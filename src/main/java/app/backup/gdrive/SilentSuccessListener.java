package app.backup.gdrive;

public final class SilentSuccessListener implements f.e.b.b.n.f_2 {
    /**
     * A single shared instance, used where a task's result needs no handling.
     */
    public static final SilentSuccessListener INSTANCE = new SilentSuccessListener();

    @Override
    public final void a(Object value) {
        // the result is ignored
    }
}
