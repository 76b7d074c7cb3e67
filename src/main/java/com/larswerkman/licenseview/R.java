package com.larswerkman.licenseview;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int light_gray = 2131099772;

        private color() {
        }
    }

    public static final class dimen {
        public static final int container_padding = 2131165281;
        public static final int name_textsize = 2131165515;
        public static final int text_padding = 2131165546;
        public static final int title_textsize = 2131165547;

        private dimen() {
        }
    }

    public static final class id {
        public static final int license_license = 2131361976;
        public static final int license_name = 2131361977;
        public static final int license_title = 2131361978;

        private id() {
        }
    }

    public static final class layout {
        public static final int license_layout = 2131558462;

        private layout() {
        }
    }

    public static final class string {
        public static final int bullet = 2131886116;
        public static final int file = 2131886135;
        public static final int software = 2131886228;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951624;
        public static final int AppTheme = 2131951625;
        public static final int License = 2131951899;
        public static final int License_Container = 2131951900;
        public static final int License_License = 2131951901;
        public static final int License_Name = 2131951902;
        public static final int License_Title = 2131951903;

        private style() {
        }
    }
}
