/*
 * Checked exception that preference migration throws when a stored value's type cannot be copied.
 */
package seltavan.app.model;

public class PreferencesMigrationException extends Exception {
    public PreferencesMigrationException() {}
    public PreferencesMigrationException(String message) {
        super(message);
    }
}
