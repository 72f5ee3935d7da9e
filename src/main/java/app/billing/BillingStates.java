/*
 * Shared BillingResult constants, created once at class load, each a distinct object with a fixed
 * code. Several names share one code, so the code alone cannot tell them apart; compare references
 * to know which constant was given.
 */
package app.billing;

public final class BillingStates {

    public static final BillingResult stateRejected;
    public static final BillingResult stateClosed;
    public static final BillingResult stateAborted;
    public static final BillingResult stateReady;
    public static final BillingResult stateError;
    public static final BillingResult stateUnknown;
    public static final BillingResult stateIdle;
    public static final BillingResult stateCancelled;
    public static final BillingResult stateFailed;
    public static final BillingResult stateExpired;
    public static final BillingResult stateSynced;
    public static final BillingResult stateDone;
    public static final BillingResult stateActive;
    public static final BillingResult stateRetry;
    public static final BillingResult stateLoading;
    public static final BillingResult stateConnecting;

    static {

        // Code 3 is shared by stateConnecting, stateLoading and stateRetry; code 5 is shared by
        // stateReady, stateActive, stateDone and stateSynced.
        stateConnecting= new BillingResult();
        stateConnecting.code=3;

        stateLoading= new BillingResult();
        stateLoading.code=3;

        stateRetry= new BillingResult();
        stateRetry.code=3;

        stateReady = new BillingResult();
        stateReady.code=5;

        new BillingResult().code=3;
        stateActive = new BillingResult();
        stateActive.code=5;


        stateDone= new BillingResult();
        stateDone.code=5;

        // Code -2 is shared by stateFailed, stateCancelled, stateAborted, stateClosed and
        // stateRejected.
        stateFailed = new BillingResult();
        stateFailed.code=-2;
        stateCancelled = new BillingResult();
        stateCancelled.code=-2;
        new BillingResult().code=-2;
        stateSynced= new BillingResult();
        stateSynced.code=5;

        stateExpired = new BillingResult();
        stateExpired.code=6;
        new BillingResult().code=4;
        new BillingResult().code=5;

        new BillingResult().code=5;

        // stateIdle is the only constant with code 0, and stateExpired the only one with 6.
        stateIdle = new BillingResult();
        stateIdle.code=0;

        // The runnables in this package give stateUnknown (-1) on acknowledgement failure and
        // stateError (-3) on purchase failure.
        stateUnknown = new BillingResult();
        stateUnknown.code=-1;

        stateError  = new BillingResult();
        stateError.code=-3;

        stateAborted= new BillingResult();
        stateAborted.code=-2;


        stateClosed = new BillingResult();
        stateClosed.code=-2;


        stateRejected= new BillingResult();
        stateRejected.code=-2;

        new BillingResult().code=5;

    }

}
