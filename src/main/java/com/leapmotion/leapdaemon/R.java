package com.leapmotion.leapdaemon;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int gray_button=0x7f020000;
        public static final int ic_action_accept=0x7f020001;
        public static final int ic_action_cancel=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_launcher_run=0x7f020004;
        public static final int red_button=0x7f020005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class id {
        public static final int btn_start_stop=0x7f090002;
        public static final int group=0x7f09000b;
        public static final int main_layout=0x7f090001;
        public static final int mipi=0x7f09000e;
        public static final int surface_layout=0x7f090000;
        public static final int text_header_1=0x7f090003;
        public static final int text_header_2=0x7f090005;
        public static final int text_header_3=0x7f090007;
        public static final int text_header_4=0x7f090009;
        public static final int text_view_1=0x7f090004;
        public static final int text_view_2=0x7f090006;
        public static final int text_view_3=0x7f090008;
        public static final int text_view_4=0x7f09000a;
        public static final int uvci=0x7f09000c;
        public static final int v4l2=0x7f09000d;
    }
    public static final class layout {
        public static final int activity_camera_main=0x7f030000;
        public static final int activity_main=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060000;
        public static final int app_name=0x7f060001;
        public static final int btn_open_viewer=0x7f060002;
        public static final int btn_pause_tracking=0x7f060003;
        public static final int btn_resume_tracking=0x7f060004;
        public static final int lbl_device_connected=0x7f060005;
        public static final int lbl_device_open=0x7f060006;
        public static final int lbl_leap_daemon_running=0x7f060007;
        public static final int lbl_permission_granted=0x7f060008;
        public static final int mipi=0x7f060009;
        public static final int noti_subject_paused=0x7f06000a;
        public static final int noti_subject_running=0x7f06000b;
        public static final int noti_title=0x7f06000c;
        public static final int text_exp_device_connected=0x7f06000d;
        public static final int text_exp_device_open=0x7f06000e;
        public static final int text_exp_leap_running=0x7f06000f;
        public static final int text_exp_permission=0x7f060010;
        public static final int title_activity_main=0x7f060011;
        public static final int uvci=0x7f060012;
        public static final int v4l2=0x7f060013;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int button2_text=0x7f070001;
        public static final int button_text=0x7f070002;
    }
    public static final class xml {
        public static final int leap_usb_devices=0x7f040000;
    }
}
