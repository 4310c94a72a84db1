package com.tallavia.nummerge;

public final class R {

    private R() {
    }

    public static final class mipmap{
        public static int ic_launcher =2131558400;

        private mipmap() {
        }
    }
    public static final class string {
        public static int app_name=2131623964;
        public static int app_subtitle=2131623965;
        public static int quit_msg=2131624020;
        public static int str_cancel=2131624023;
        public static int str_ok=2131624024;

        private string() {
        }
    }
}
