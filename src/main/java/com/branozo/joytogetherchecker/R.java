package com.branozo.joytogetherchecker;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int blink_animation = 2130771980;
    }

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int brown = 2131034153;
        public static int cyan = 2131034160;
        public static int darkblue = 2131034161;
        public static int darkgray = 2131034162;
        public static int darkgreen = 2131034163;
        public static int gold = 2131034210;
        public static int gray = 2131034211;
        public static int green = 2131034212;
        public static int lightblue = 2131034215;
        public static int lightgray = 2131034216;
        public static int lightgreen = 2131034217;
        public static int magenta = 2131034631;
        public static int orange = 2131034845;
        public static int pink = 2131034846;
        public static int purple = 2131034855;
        public static int red = 2131034856;
        public static int silver = 2131034863;
        public static int transparent = 2131034872;
        public static int white = 2131034873;
        public static int yellow = 2131034874;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
        public static int ic_lock_red = 2131165325;
        public static int ic_person_red = 2131165333;
        public static int icon_error_net = 2131165335;
    }

    public static final class font {
        private font() {}

        public static int sonti = 2131230720;
    }

    public static final class id {
        private id() {}

        public static int btnLogin = 2131296354;
        public static int etPassword = 2131296435;
        public static int etUsername = 2131296436;
        public static int flashingOneView = 2131296451;
        public static int flashingTwoView = 2131296452;
        public static int llNetwork = 2131296499;
        public static int timeTextView = 2131296718;
        public static int tvMessage = 2131296734;
        public static int tvNetwork = 2131296735;
        public static int tvTime = 2131296736;
        public static int viewLayout = 2131296743;
    }

    public static final class layout {
        private layout() {}

        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        public static int icon_error_net = 2131623938;
    }

    public static final class raw {
        private raw() {}

        public static int effect_warning = 2131755008;
        public static int ic_launcher = 2131755009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Joytogetherchecker = 2131886169;
        public static int Theme_Joytogetherchecker = 2131886632;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
    }
}
