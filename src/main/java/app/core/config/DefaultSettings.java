/*
 * Empty settings type with only a no-argument constructor and no state.
 */
package app.core.config;

public class DefaultSettings {

    public DefaultSettings() {
    }

}
