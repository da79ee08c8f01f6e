package com.briberia.kaleido.app.script;

import com.briberia.commons.ui.KXOptionPane;
import com.briberia.icontrol.web.runtime.js.Window;
import com.briberia.kaleido.app.HeadFrame;

import javax.swing.SwingUtilities;

/**
 * A JS mapping of the KxWindow
 */
public class JsWindow extends Window {

    private HeadFrame frame;
    
    /**
     * {@inheritDoc}
     */
    public String getClassName() {
        return "KXWindow";
    }
    
    /**
     * Sets the 'peer' of this Windows.
     * @param frame the {@link HeadFrame}
     */
    public void setPeer(Object frame) {
        // The argument must be a HeadFrame; anything else fails here with ClassCastException
        // rather than at first use.
        this.frame = (HeadFrame) frame;
    }

    /**
     * Retrieves the 'peer' of this window object.
     * @return the underlying {@link HeadFrame}
     */
    public Object getPeer() {
        return this.frame;
    }

    /**
     * Loads a new document in the current JFrame.
     * @param url the URL of the document to load.
     * @throws Exception If we failed to load this document.
     */
    public void jsFunction_loadDocument(final String url) throws Exception {
        // The page is always loaded on the Swing event thread. From any other thread the call
        // blocks until loading ends, and a failure inside it comes back as an exception from
        // invokeAndWait.
        if (SwingUtilities.isEventDispatchThread()) {
            frame.loadNewPage(url);
        } else {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.loadNewPage(url);
                }
            });
        }
    }

    /**
     * Refreshes the current document.
     */
    public void jsFunction_refreshDocument() {
        // A layout must already be loaded, because the current layout and its location are
        // dereferenced without checks.
        String url = frame.getCurrentLayout().getLocation().toString();
        // Every literal ".mpf" is removed, since the dot is escaped in the regex; "file:/a/b.mpf"
        // reloads as "file:/a/b".
        url = url.replaceAll("\\.mpf", "");
        frame.loadNewPage(url);
    }

    /**
     * Shows an alert message to the user.
     * @param message the message to show.
     */
    public void jsFunction_alert(Object message) {
        KXOptionPane.showMessageDialog(
                frame, 
                message,
                "Script message",
                KXOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows a confirmation message to the user.
     * @param message the message to show.
     */
    public boolean jsFunction_confirm(Object message) {
        int result = KXOptionPane.showConfirmDialog(
                frame, 
                message,
                "Script confirmation",
                KXOptionPane.OK_CANCEL_OPTION,
                KXOptionPane.QUESTION_MESSAGE);
        return KXOptionPane.OK_OPTION == result;
    }

    /**
     * Shows an input dialog to the user.
     * @param message the message to show.
     * @param defaultValue the default value to assign to this input.
     * @return the entered value or null if the user clicked Cancel.
     */
    public String jsFunction_prompt(Object message, Object defaultValue) {
        // The cast assumes the dialog returns a String or null.
        return (String) KXOptionPane.showInputDialog(
                frame, 
                message, 
                "Script input", 
                KXOptionPane.QUESTION_MESSAGE, 
                null, 
                null, 
                org.mozilla.javascript.Undefined.isUndefined(defaultValue) ? null : defaultValue);
    }
    
}
