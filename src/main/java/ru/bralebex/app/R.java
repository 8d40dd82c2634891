package ru.bralebex.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int chat_wallpaper_1 = 2131034113;
        public static int chat_wallpaper_2 = 2131034114;
        public static int chat_wallpaper_3 = 2131034115;
        public static int chat_wallpaper_4 = 2131034116;
        public static int chat_wallpaper_5 = 2131034117;
        public static int chat_wallpaper_6 = 2131034118;
        public static int chat_wallpaper_thumb_1 = 2131034119;
        public static int chat_wallpaper_thumb_2 = 2131034120;
        public static int chat_wallpaper_thumb_3 = 2131034121;
        public static int chat_wallpaper_thumb_4 = 2131034122;
        public static int chat_wallpaper_thumb_5 = 2131034123;
        public static int chat_wallpaper_thumb_6 = 2131034124;
        public static int bralebex_logo = 2131034233;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int bralebex_call_connected = 2131492865;
        public static int bralebex_call_ended = 2131492866;
        public static int bralebex_incoming_call = 2131492867;
        public static int bralebex_incoming_message = 2131492868;
        public static int bralebex_outgoing_call = 2131492869;
        public static int bralebex_sent_message = 2131492870;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131558401;
        public static int cd_scheduled_actions = 2131558562;
        public static int gcm_defaultSenderId = 2131558486;
        public static int google_api_key = 2131558487;
        public static int google_app_id = 2131558488;
        public static int google_crash_reporting_api_key = 2131558489;
        public static int google_storage_bucket = 2131558490;
        public static int project_id = 2131558561;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Bralebex = 2131623977;
        public static int Theme_Bralebex_Transparent = 2131623978;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131755008;

        private xml() {
        }
    }
}
