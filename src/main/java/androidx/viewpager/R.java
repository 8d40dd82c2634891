package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130837507;
        public static int font = 2130837532;
        public static int fontProviderAuthority = 2130837533;
        public static int fontProviderCerts = 2130837534;
        public static int fontProviderFetchStrategy = 2130837536;
        public static int fontProviderFetchTimeout = 2130837537;
        public static int fontProviderPackage = 2130837538;
        public static int fontProviderQuery = 2130837539;
        public static int fontStyle = 2130837541;
        public static int fontVariationSettings = 2130837542;
        public static int fontWeight = 2130837543;
        public static int ttcIndex = 2130837612;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2130903062;
        public static int notification_icon_bg_color = 2130903063;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2130968576;
        public static int compat_button_inset_vertical_material = 2130968577;
        public static int compat_button_padding_horizontal_material = 2130968578;
        public static int compat_button_padding_vertical_material = 2130968579;
        public static int compat_control_corner_material = 2130968580;
        public static int compat_notification_large_icon_max_height = 2130968581;
        public static int compat_notification_large_icon_max_width = 2130968582;
        public static int notification_action_icon_size = 2130968624;
        public static int notification_action_text_size = 2130968625;
        public static int notification_big_circle_margin = 2130968626;
        public static int notification_content_margin_start = 2130968627;
        public static int notification_large_icon_height = 2130968628;
        public static int notification_large_icon_width = 2130968629;
        public static int notification_main_column_padding_top = 2130968630;
        public static int notification_media_narrow_margin = 2130968631;
        public static int notification_right_icon_size = 2130968632;
        public static int notification_right_side_padding_top = 2130968633;
        public static int notification_small_icon_background_padding = 2130968634;
        public static int notification_small_icon_size_as_large = 2130968635;
        public static int notification_subtext_size = 2130968636;
        public static int notification_top_pad = 2130968637;
        public static int notification_top_pad_large_text = 2130968638;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131034234;
        public static int notification_bg = 2131034235;
        public static int notification_bg_low = 2131034236;
        public static int notification_bg_low_normal = 2131034237;
        public static int notification_bg_low_pressed = 2131034238;
        public static int notification_bg_normal = 2131034239;
        public static int notification_bg_normal_pressed = 2131034240;
        public static int notification_icon_background = 2131034241;
        public static int notification_template_icon_bg = 2131034243;
        public static int notification_template_icon_low_bg = 2131034244;
        public static int notification_tile_bg = 2131034245;
        public static int notify_panel_notification_icon_bg = 2131034246;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131165217;
        public static int action_divider = 2131165218;
        public static int action_image = 2131165219;
        public static int action_text = 2131165220;
        public static int actions = 2131165221;
        public static int async = 2131165227;
        public static int blocking = 2131165229;
        public static int chronometer = 2131165232;
        public static int forever = 2131165296;
        public static int icon = 2131165300;
        public static int icon_group = 2131165301;
        public static int info = 2131165303;
        public static int italic = 2131165306;
        public static int line1 = 2131165309;
        public static int line3 = 2131165310;
        public static int normal = 2131165314;
        public static int notification_background = 2131165315;
        public static int notification_main_column = 2131165316;
        public static int notification_main_column_container = 2131165317;
        public static int right_icon = 2131165322;
        public static int right_side = 2131165323;
        public static int tag_transition_group = 2131165338;
        public static int tag_unhandled_key_event_manager = 2131165339;
        public static int tag_unhandled_key_listeners = 2131165340;
        public static int text = 2131165342;
        public static int text2 = 2131165343;
        public static int time = 2131165345;
        public static int title = 2131165346;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131296269;
        public static int notification_action_tombstone = 2131296270;
        public static int notification_template_custom_big = 2131296271;
        public static int notification_template_icon_group = 2131296272;
        public static int notification_template_part_chronometer = 2131296273;
        public static int notification_template_part_time = 2131296274;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131558569;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131623972;
        public static int TextAppearance_Compat_Notification_Info = 2131623973;
        public static int TextAppearance_Compat_Notification_Line2 = 2131623974;
        public static int TextAppearance_Compat_Notification_Time = 2131623975;
        public static int TextAppearance_Compat_Notification_Title = 2131623976;
        public static int Widget_Compat_NotificationActionContainer = 2131623979;
        public static int Widget_Compat_NotificationActionText = 2131623980;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130837507, 2130837553};
        public static int[] FontFamily = new int[]{2130837533, 2130837534, 2130837535, 2130837536, 2130837537, 2130837538, 2130837539, 2130837540};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837532, 2130837541, 2130837542, 2130837543, 2130837612};
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
