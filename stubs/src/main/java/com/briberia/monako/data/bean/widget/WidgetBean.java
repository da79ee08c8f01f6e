// Replacement for the composite widget bean; its page is stored beside it as <uuid>.page.xml
package com.briberia.monako.data.bean.widget;

import com.briberia.monako.data.bean.Bean;

public class WidgetBean extends Bean {
}
