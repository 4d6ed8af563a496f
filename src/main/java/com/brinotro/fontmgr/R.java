package com.brinotro.fontmgr;

public final class R {
    public static final class array {
        public static final int hinting_values=0x7f040003;
        public static final int render_config_items=0x7f040000;
        public static final int subpixel_direction_values=0x7f040001;
        public static final int subpixel_position_values=0x7f040002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int black_gamma_edit_id=0x7f070009;
        public static final int black_gamma_label_id=0x7f070008;
        public static final int dark_demo_id=0x7f070000;
        public static final int italic_edit_id=0x7f070007;
        public static final int italic_label_id=0x7f070006;
        public static final int light_demo_id=0x7f070001;
        public static final int restore_button_id=0x7f07000c;
        public static final int weight_edit_id=0x7f070005;
        public static final int weight_label_id=0x7f070004;
        public static final int white_gamma_edit_id=0x7f07000b;
        public static final int white_gamma_label_id=0x7f07000a;
        public static final int width_edit_id=0x7f070003;
        public static final int width_label_id=0x7f070002;
    }
    public static final class integer {
        public static final int balance_default=0x7f050014;
        public static final int balance_max=0x7f05000b;
        public static final int balance_start=0x7f05000a;
        public static final int black_gamma_default=0x7f050012;
        public static final int black_gamma_max=0x7f050007;
        public static final int black_gamma_start=0x7f050006;
        public static final int hinting_default=0x7f05000e;
        public static final int italic_default=0x7f050011;
        public static final int italic_max=0x7f050005;
        public static final int italic_start=0x7f050004;
        public static final int subpixel_direction_default=0x7f05000c;
        public static final int subpixel_position_default=0x7f05000d;
        public static final int weight_default=0x7f050010;
        public static final int weight_max=0x7f050003;
        public static final int weight_start=0x7f050002;
        public static final int white_gamma_default=0x7f050013;
        public static final int white_gamma_max=0x7f050009;
        public static final int white_gamma_start=0x7f050008;
        public static final int width_default=0x7f05000f;
        public static final int width_max=0x7f050001;
        public static final int width_start=0x7f050000;
    }
    public static final class layout {
        public static final int font_switch=0x7f030000;
        public static final int render_config=0x7f030001;
        public static final int tab_layout=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int apply=0x7f060012;
        public static final int apply_failed=0x7f060014;
        public static final int balance_label=0x7f06000e;
        public static final int black_gamma_label=0x7f06000c;
        public static final int font_switch=0x7f060007;
        public static final int hinting_label=0x7f060011;
        public static final int italic_label=0x7f06000a;
        public static final int not_supported=0x7f060001;
        public static final int render_config=0x7f060008;
        public static final int restore=0x7f060013;
        public static final int str_dark_demo=0x7f060005;
        public static final int str_default_font=0x7f060004;
        public static final int str_light_demo=0x7f060006;
        public static final int str_ok=0x7f060003;
        public static final int subpixel_direction_label=0x7f06000f;
        public static final int subpixel_position_label=0x7f060010;
        public static final int weight_label=0x7f060009;
        public static final int white_gamma_label=0x7f06000d;
        public static final int width_label=0x7f06000b;
        public static final int you_selected=0x7f060002;
    }
}
