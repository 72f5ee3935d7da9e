package app.listener;

/**
 * Implemented by HomeLstDoctosFragment; nothing is called through it.
 */
public interface PaymentMethod {
}
