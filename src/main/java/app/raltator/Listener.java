/*
 * Declares callbacks for a component being hidden, shown and dismissed.
 */
package app.raltator;

/**
 * Listener interface methods
 */
public interface Listener
{
    void onHide();

    void onShow();

    void onDismiss();
}
