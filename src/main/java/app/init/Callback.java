/*
 * Wraps one target object, fixed at construction, for subclasses to read.
 */
package app.init;

public class Callback {

    protected final Object target;

    public Callback(Object target) {
        this.target = target;
    }

}
