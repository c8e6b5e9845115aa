/*
 * Base for initializers: the settings, store and callback given at construction are kept in final
 * fields that subclasses can read but not replace.
 */
package app.init;

import app.core.config.DefaultSettings;
import app.core.store.DefaultStore;

public class BaseInitializer {

    protected final DefaultSettings settings;
    protected final DefaultStore store;
    protected final Callback callback;

    public BaseInitializer(DefaultSettings settings, DefaultStore store, Callback callback) {
        this.settings = settings;
        this.store = store;
        this.callback = callback;
    }

}
