package com.prilania.opensdk;

public final class R {

    private R() {}

    public static final class string {
        public static final int open_sdk_is_360_tip = 2131820826;

        public static final int open_sdk_park_play_tip = 2131820827;

        public static final int toast_can_not_play = 2131820877;

        public static final int toast_in_call = 2131820878;

        public static final int toast_in_voice = 2131820879;

        private string() {}
    }
}
