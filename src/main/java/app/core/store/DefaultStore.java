/*
 * Empty store type with only a no-argument constructor and no state.
 */
package app.core.store;

public class DefaultStore {

    public DefaultStore() {
    }

}
