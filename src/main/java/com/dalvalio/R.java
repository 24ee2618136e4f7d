package com.dalvalio;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int simple_msg=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int error=0x7f020000;
        public static final int h_heads=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int self_icon=0x7f020003;
        public static final int start_btn=0x7f020004;
        public static final int start_btn_over=0x7f020005;
        public static final int start_btn_selector=0x7f020006;
        public static final int stranger_icon=0x7f020007;
        public static final int top_bg=0x7f020008;
    }
    public static final class id {
        public static final int bottom_layout=0x7f050004;
        public static final int change_person=0x7f050005;
        public static final int connect=0x7f050003;
        public static final int create_at=0x7f05000a;
        public static final int list=0x7f050009;
        public static final int logo=0x7f050002;
        public static final int message=0x7f050007;
        public static final int readme=0x7f050008;
        public static final int readme_text=0x7f05000b;
        public static final int send_msg=0x7f050006;
        public static final int text=0x7f050001;
        public static final int version_text=0x7f050000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int message=0x7f030002;
        public static final int message_item=0x7f030003;
        public static final int readme=0x7f030004;
    }
    public static final class string {
        public static final int about_text=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int readme_text=0x7f060003;
        public static final int text_unknown_version=0x7f060001;
    }
}
