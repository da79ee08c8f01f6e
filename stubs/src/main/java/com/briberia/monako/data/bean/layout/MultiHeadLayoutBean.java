// Replacement for the room layout bean; its pages are stored beside it as <uuid>.<logicalId>.page.xml
package com.briberia.monako.data.bean.layout;

import com.briberia.monako.data.bean.Bean;

public class MultiHeadLayoutBean extends Bean {
}
