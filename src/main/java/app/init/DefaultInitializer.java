/*
 * Wires the base initializer to default settings, a default store and a null-argument callback.
 */
package app.init;

import app.core.config.DefaultSettings;
import app.core.store.DefaultStore;

public class DefaultInitializer extends BaseInitializer{

    public DefaultInitializer() {
        // Each construction creates new settings, store and callback objects.
        super(new DefaultSettings(), new DefaultStore(), new Callback(null));
    }

}
