package com.syranor.EngineV4s;

public final class R {
    public static final class color {
        public static final int error_message=0x7f040003;
        public static final int push_background=0x7f040000;
        public static final int push_text=0x7f040001;
        public static final int screen_background=0x7f040002;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
    }
    public static final class id {
        public static final int custom_notification=0x7f070001;
        public static final int notification_image=0x7f070002;
        public static final int notification_text=0x7f070004;
        public static final int notification_title=0x7f070003;
        public static final int webviewBanner=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_notification=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int no_image=0x7f050000;
        public static final int ok=0x7f050001;
        public static final int yes=0x7f050002;
        public static final int no=0x7f050003;
        public static final int in_progress=0x7f050004;
        public static final int result=0x7f050005;
        public static final int quit_title=0x7f050006;
        public static final int quit=0x7f050007;
        public static final int guard_process_alarm_title=0x7f050008;
        public static final int guard_process__detect_rooing=0x7f050009;
        public static final int guard_process__detect_malware=0x7f05000a;
        public static final int identify_error_title=0x7f05000b;
        public static final int identify_error__cannot_read_mac_address=0x7f05000c;
    }
    public static final class style {
        public static final int NotificationText = 0x7f060000;
        public static final int NotificationTitle = 0x7f060001;
        public static final int AppTheme = 0x7f060002;
    }
}
