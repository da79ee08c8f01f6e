// Replacement for the fullscreen (headless) layout bean; its page is stored beside it as <uuid>.page.xml
package com.briberia.monako.data.bean.layout;

import com.briberia.monako.data.bean.Bean;

public class HeadLessLayoutBean extends Bean {
}
