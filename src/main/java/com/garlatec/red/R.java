package com.garlatec.red;

public final class R {
    private R() {}

    public static final class layout {
        public static int main = 0x7f0b003d;
        private layout() {}
    }

    public static final class mipmap {
        public static int banner = 0x7f0e0000;
        public static int icon = 0x7f0e0001;
        public static int icon_background = 0x7f0e0002;
        public static int icon_foreground = 0x7f0e0003;
        private mipmap() {}
    }

    public static final class string {
        public static int achievements_exception = 0x7f11001c;
        public static int app_id = 0x7f11001e;
        public static int app_name = 0x7f11001f;
        public static int default_web_client_id = 0x7f110054;
        public static int gcm_defaultSenderId = 0x7f110070;
        public static int google_api_key = 0x7f110071;
        public static int google_app_id = 0x7f110072;
        public static int google_crash_reporting_api_key = 0x7f110073;
        public static int google_storage_bucket = 0x7f110074;
        public static int leaderboards_exception = 0x7f11007a;
        public static int ok = 0x7f110124;
        public static int players_exception = 0x7f11012b;
        public static int project_id = 0x7f11012e;
        public static int settings_exception = 0x7f110133;
        public static int signin_other_error = 0x7f110136;
        public static int status_exception_error = 0x7f110138;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f12000c;
        private style() {}
    }
}
