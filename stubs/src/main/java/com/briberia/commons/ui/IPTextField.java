// Replacement for the commons IP address field: a text field that validates a dotted IPv4 address
package com.briberia.commons.ui;

import javax.swing.JTextField;

public class IPTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private final boolean allowHostName;
    private final boolean allowEmpty;

    public IPTextField(boolean allowHostName) {
        this(allowHostName, false);
    }

    /**
     * @param allowHostName also accept a host name
     * @param allowEmpty accept an empty field (e.g. no gateway)
     */
    public IPTextField(boolean allowHostName, boolean allowEmpty) {
        super(15);
        this.allowHostName = allowHostName;
        this.allowEmpty = allowEmpty;
    }

    public boolean isDataValid() {
        String text = getText() == null ? "" : getText().trim();
        if (text.length() == 0) {
            return allowEmpty;
        }
        if (text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : text.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        return allowHostName && text.matches("[A-Za-z][A-Za-z0-9.-]*");
    }
}
