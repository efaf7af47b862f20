package io.ellelio.billard;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg_dark = 2130903042;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131034204;
        public static int ic_launcher_foreground = 2131034205;
        public static int ic_launcher_monochrome = 2131034206;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131492867;
        public static int offline_retry = 2131493009;
        public static int offline_title = 2131493010;
        public static int update_available = 2131493024;
        public static int update_downloading = 2131493025;
        public static int update_failed = 2131493026;
        public static int update_later = 2131493027;
        public static int update_now = 2131493028;
        public static int update_permission = 2131493029;
        public static int update_verifying = 2131493030;
    }

    public static final class style {
        private style() {}

        public static int Theme_Billard = 2131558441;
    }

    public static final class xml {
        private xml() {}

        public static int update_paths = 2131689472;
    }
}
