// Stand-in for the TAKU SDK (com.anythink): only what Taku reaches by reflection.
package com.anythink.core.api;

public class ATAdConst {
    public static class KEY {
        public static final String AD_WIDTH = "key_width";
        public static final String AD_HEIGHT = "key_height";
        public static final String USER_ID = "user_id";
        public static final String USER_CUSTOM_DATA = "user_custom_data";
    }
}
