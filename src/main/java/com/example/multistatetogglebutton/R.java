package com.example.multistatetogglebutton;

public final class R {
    public static final class attr {
        public static final int leftText = 0x7f01000c;
        public static final int middleText = 0x7f01000d;
        public static final int rightText = 0x7f01000e;
        public static final int values = 0x7f01000f;
    }
    public static final class drawable {
        public static final int button_not_pressed = 0x7f02009d;
        public static final int button_pressed = 0x7f02009e;
        public static final int button_section_shape = 0x7f02009f;
        public static final int button_states = 0x7f0200a0;
        public static final int ic_launcher = 0x7f02010b;
    }
    public static final class id {
        public static final int button_na = 0x7f0801ae;
        public static final int button_no = 0x7f0801ad;
        public static final int button_yes = 0x7f0801ac;
        public static final int mstb_button_view = 0x7f0801ab;
    }
    public static final class layout {
        public static final int view_center_toggle_button = 0x7f03009c;
        public static final int view_left_toggle_button = 0x7f03009d;
        public static final int view_multi_state_toggle_button = 0x7f03009e;
        public static final int view_right_toggle_button = 0x7f0300a0;
        public static final int view_three_state_toggle_button = 0x7f0300a1;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int BlackNormalText = 0x7f070003;
        public static final int WhiteBoldText = 0x7f070002;
    }
    public static final class styleable {
        public static final int MultiStateToggleButton_values = 0;
        public static final int[] MultiStateToggleButton = { 0x7f01000f };
        public static final int[] ThreeStateToggleButton = { 0x7f01000c, 0x7f01000d, 0x7f01000e };
        public static final int ThreeStateToggleButton_leftText = 0;
        public static final int ThreeStateToggleButton_middleText = 1;
        public static final int ThreeStateToggleButton_rightText = 2;
    }
}
