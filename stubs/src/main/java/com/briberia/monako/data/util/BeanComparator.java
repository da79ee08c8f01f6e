// Replacement for the bean sort order: by friendly name
package com.briberia.monako.data.util;

import com.briberia.monako.data.bean.Bean;

import java.text.Collator;
import java.util.Comparator;

public class BeanComparator implements Comparator<Bean> {

    public int compare(Bean a, Bean b) {
        return Collator.getInstance().compare(String.valueOf(a.getFriendlyName()), String.valueOf(b.getFriendlyName()));
    }
}
