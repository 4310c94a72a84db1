package com.tallavia.rhlibs;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int com_tencent_ysdk_icon_h5_close_button = 2131230864;
        public static int rhbg_allow_solid = 2131231004;

        private drawable() {
        }
    }

    public static final class id {
        public static int line_hor = 2131296579;
        public static int line_ver = 2131296580;
        public static int ll_extra = 2131296583;
        public static int ll_main = 2131296584;
        public static int pop_window_close = 2131296612;
        public static int pop_window_webview = 2131296613;
        public static int rl_btn = 2131296621;
        public static int scroll_content = 2131296628;
        public static int sv_content = 2131296663;
        public static int sv_msg = 2131296664;
        public static int tv_agree = 2131296690;
        public static int tv_cancel = 2131296691;
        public static int tv_close = 2131296692;
        public static int tv_extra_msg = 2131296693;
        public static int tv_msg = 2131296694;
        public static int tv_msg_extr = 2131296695;
        public static int tv_permission_description = 2131296696;
        public static int tv_permission_title = 2131296697;
        public static int tv_title = 2131296698;
        public static int webview = 2131296712;

        private id() {
        }
    }

    public static final class layout {
        public static int pop_window_web_layout = 2131492963;
        public static int rh_dialog = 2131492964;
        public static int rh_panel = 2131492965;
        public static int rh_permission_item = 2131492966;
        public static int rh_privacy = 2131492967;
        public static int rh_web = 2131492968;

        private layout() {
        }
    }

    public static final class xml {
        public static int gdt_file_path = 2131820546;
        public static int network_security_config = 2131820547;

        private xml() {
        }
    }
}
