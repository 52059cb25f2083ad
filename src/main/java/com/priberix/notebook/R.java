package com.priberix.notebook;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int padding_large = 2131099984;
        public static final int padding_medium = 2131099985;
        public static final int padding_small = 2131099986;
        public static final int touch_start_padding = 2131100003;

        private dimen() {}
    }

    public static final class drawable {
        public static final int book_cover = 2131165284;
        public static final int ic_action_search = 2131165338;
        public static final int ic_launcher = 2131165345;

        private drawable() {}
    }

    public static final class id {
        public static final int menu_settings = 2131230943;

        private id() {}
    }

    public static final class menu {
        public static final int activity_main = 2131492864;

        private menu() {}
    }

    public static final class string {
        public static final int app_name = 2131689516;
        public static final int hello_world = 2131689648;
        public static final int menu_settings = 2131689679;
        public static final int title_activity_main = 2131689753;

        private string() {}
    }
}
