package androidx.viewpager;

public final class R {
    
    private R() {}
    
    public static final class attr {
        
        private attr() {}
        public static int alpha = (int) 0x7f04002f;
        public static int font = (int) 0x7f0400a0;
        public static int fontProviderAuthority = (int) 0x7f0400a2;
        public static int fontProviderCerts = (int) 0x7f0400a3;
        public static int fontProviderFetchStrategy = (int) 0x7f0400a5;
        public static int fontProviderFetchTimeout = (int) 0x7f0400a6;
        public static int fontProviderPackage = (int) 0x7f0400a7;
        public static int fontProviderQuery = (int) 0x7f0400a8;
        public static int fontStyle = (int) 0x7f0400aa;
        public static int fontVariationSettings = (int) 0x7f0400ab;
        public static int fontWeight = (int) 0x7f0400ac;
        public static int ttcIndex = (int) 0x7f04016c;
    }
    
    public static final class color {
        
        private color() {}
        public static int notification_action_color_filter = (int) 0x7f060041;
        public static int notification_icon_bg_color = (int) 0x7f060042;
        public static int ripple_material_light = (int) 0x7f06004d;
        public static int secondary_text_default_material_light = (int) 0x7f06004f;
    }
    
    public static final class dimen {
        
        private dimen() {}
        public static int compat_button_inset_horizontal_material = (int) 0x7f070053;
        public static int compat_button_inset_vertical_material = (int) 0x7f070054;
        public static int compat_button_padding_horizontal_material = (int) 0x7f070055;
        public static int compat_button_padding_vertical_material = (int) 0x7f070056;
        public static int compat_control_corner_material = (int) 0x7f070057;
        public static int compat_notification_large_icon_max_height = (int) 0x7f070058;
        public static int compat_notification_large_icon_max_width = (int) 0x7f070059;
        public static int notification_action_icon_size = (int) 0x7f07006d;
        public static int notification_action_text_size = (int) 0x7f07006e;
        public static int notification_big_circle_margin = (int) 0x7f07006f;
        public static int notification_content_margin_start = (int) 0x7f070070;
        public static int notification_large_icon_height = (int) 0x7f070071;
        public static int notification_large_icon_width = (int) 0x7f070072;
        public static int notification_main_column_padding_top = (int) 0x7f070073;
        public static int notification_media_narrow_margin = (int) 0x7f070074;
        public static int notification_right_icon_size = (int) 0x7f070075;
        public static int notification_right_side_padding_top = (int) 0x7f070076;
        public static int notification_small_icon_background_padding = (int) 0x7f070077;
        public static int notification_small_icon_size_as_large = (int) 0x7f070078;
        public static int notification_subtext_size = (int) 0x7f070079;
        public static int notification_top_pad = (int) 0x7f07007a;
        public static int notification_top_pad_large_text = (int) 0x7f07007b;
    }
    
    public static final class drawable {
        
        private drawable() {}
        public static int notification_action_background = (int) 0x7f080070;
        public static int notification_bg = (int) 0x7f080071;
        public static int notification_bg_low = (int) 0x7f080072;
        public static int notification_bg_low_normal = (int) 0x7f080073;
        public static int notification_bg_low_pressed = (int) 0x7f080074;
        public static int notification_bg_normal = (int) 0x7f080075;
        public static int notification_bg_normal_pressed = (int) 0x7f080076;
        public static int notification_icon_background = (int) 0x7f080077;
        public static int notification_template_icon_bg = (int) 0x7f080079;
        public static int notification_template_icon_low_bg = (int) 0x7f08007a;
        public static int notification_tile_bg = (int) 0x7f08007b;
        public static int notify_panel_notification_icon_bg = (int) 0x7f08007c;
    }
    
    public static final class id {
        
        private id() {}
        public static int action_container = (int) 0x7f09002f;
        public static int action_divider = (int) 0x7f090031;
        public static int action_image = (int) 0x7f090032;
        public static int action_text = (int) 0x7f09003a;
        public static int actions = (int) 0x7f09003b;
        public static int async = (int) 0x7f090043;
        public static int blocking = (int) 0x7f090045;
        public static int chronometer = (int) 0x7f09004e;
        public static int forever = (int) 0x7f09006d;
        public static int icon = (int) 0x7f09007c;
        public static int icon_group = (int) 0x7f09007e;
        public static int info = (int) 0x7f090081;
        public static int italic = (int) 0x7f090084;
        public static int line1 = (int) 0x7f090087;
        public static int line3 = (int) 0x7f090088;
        public static int normal = (int) 0x7f090096;
        public static int notification_background = (int) 0x7f090097;
        public static int notification_main_column = (int) 0x7f090098;
        public static int notification_main_column_container = (int) 0x7f090099;
        public static int right_icon = (int) 0x7f0900a9;
        public static int right_side = (int) 0x7f0900aa;
        public static int tag_transition_group = (int) 0x7f0900da;
        public static int tag_unhandled_key_event_manager = (int) 0x7f0900db;
        public static int tag_unhandled_key_listeners = (int) 0x7f0900dc;
        public static int text = (int) 0x7f0900de;
        public static int text2 = (int) 0x7f0900df;
        public static int time = (int) 0x7f0900e3;
        public static int title = (int) 0x7f0900e4;
    }
    
    public static final class integer {
        
        private integer() {}
        public static int status_bar_notification_info_maxnum = (int) 0x7f0a0007;
    }
    
    public static final class layout {
        
        private layout() {}
        public static int notification_action = (int) 0x7f0c0028;
        public static int notification_action_tombstone = (int) 0x7f0c0029;
        public static int notification_template_custom_big = (int) 0x7f0c002a;
        public static int notification_template_icon_group = (int) 0x7f0c002b;
        public static int notification_template_part_chronometer = (int) 0x7f0c002c;
        public static int notification_template_part_time = (int) 0x7f0c002d;
    }
    
    public static final class string {
        
        private string() {}
        public static int status_bar_notification_info_overflow = (int) 0x7f0e00cf;
    }
    
    public static final class style {
        
        private style() {}
        public static int TextAppearance_Compat_Notification = (int) 0x7f0f0119;
        public static int TextAppearance_Compat_Notification_Info = (int) 0x7f0f011a;
        public static int TextAppearance_Compat_Notification_Line2 = (int) 0x7f0f011b;
        public static int TextAppearance_Compat_Notification_Time = (int) 0x7f0f011c;
        public static int TextAppearance_Compat_Notification_Title = (int) 0x7f0f011d;
        public static int Widget_Compat_NotificationActionContainer = (int) 0x7f0f018a;
        public static int Widget_Compat_NotificationActionText = (int) 0x7f0f018b;
    }
    
    public static final class styleable {
        
        private styleable() {}
        public static int ColorStateListItem_alpha = (int) 0x00000003;
        public static int ColorStateListItem_android_alpha = (int) 0x00000001;
        public static int ColorStateListItem_android_color = (int) 0x00000000;
        public static int ColorStateListItem_android_lStar = (int) 0x00000002;
        public static int ColorStateListItem_lStar = (int) 0x00000004;
        public static int[] ColorStateListItem = {
            0x010101a5, 0x0101031f, 0x01010647, 0x7f04002f, 0x7f0400c2 };
        public static int FontFamilyFont_android_font = (int) 0x00000000;
        public static int FontFamilyFont_android_fontStyle = (int) 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = (int) 0x00000004;
        public static int FontFamilyFont_android_fontWeight = (int) 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = (int) 0x00000003;
        public static int FontFamilyFont_font = (int) 0x00000005;
        public static int FontFamilyFont_fontStyle = (int) 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = (int) 0x00000007;
        public static int FontFamilyFont_fontWeight = (int) 0x00000008;
        public static int FontFamilyFont_ttcIndex = (int) 0x00000009;
        public static int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400a0,
            0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f04016c };
        public static int FontFamily_fontProviderAuthority = (int) 0x00000000;
        public static int FontFamily_fontProviderCerts = (int) 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = (int) 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = (int) 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = (int) 0x00000004;
        public static int FontFamily_fontProviderPackage = (int) 0x00000005;
        public static int FontFamily_fontProviderQuery = (int) 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = (int) 0x00000007;
        public static int[] FontFamily = {
            0x7f0400a2, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 0x7f0400a7,
            0x7f0400a8, 0x7f0400a9 };
        public static int GradientColorItem_android_color = (int) 0x00000000;
        public static int GradientColorItem_android_offset = (int) 0x00000001;
        public static int[] GradientColorItem = {
            0x010101a5, 0x01010514 };
        public static int GradientColor_android_centerColor = (int) 0x00000007;
        public static int GradientColor_android_centerX = (int) 0x00000003;
        public static int GradientColor_android_centerY = (int) 0x00000004;
        public static int GradientColor_android_endColor = (int) 0x00000001;
        public static int GradientColor_android_endX = (int) 0x0000000a;
        public static int GradientColor_android_endY = (int) 0x0000000b;
        public static int GradientColor_android_gradientRadius = (int) 0x00000005;
        public static int GradientColor_android_startColor = (int) 0x00000000;
        public static int GradientColor_android_startX = (int) 0x00000008;
        public static int GradientColor_android_startY = (int) 0x00000009;
        public static int GradientColor_android_tileMode = (int) 0x00000006;
        public static int GradientColor_android_type = (int) 0x00000002;
        public static int[] GradientColor = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4,
            0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
    }
}
