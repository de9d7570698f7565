package app.selvanix;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 2131099775;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131230914;

        public static int ic_launcher_foreground = 2131230915;

        public static int splash = 2131231004;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131492894;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623937;

        public static int ic_launcher_foreground = 2131623938;

        public static int ic_launcher_round = 2131623939;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820574;

        public static int custom_url_scheme = 2131820638;

        public static int gcm_defaultSenderId = 2131820659;

        public static int google_api_key = 2131820663;

        public static int google_app_id = 2131820664;

        public static int google_crash_reporting_api_key = 2131820665;

        public static int google_storage_bucket = 2131820666;

        public static int package_name = 2131820851;

        public static int project_id = 2131820857;

        public static int title_activity_main = 2131820875;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886091;

        public static int AppTheme_NoActionBar = 2131886092;

        public static int AppTheme_NoActionBarLaunch = 2131886093;
    }

    public static final class xml {
        private xml() {}

        public static int config = 2132017153;

        public static int file_paths = 2132017154;
    }
}
