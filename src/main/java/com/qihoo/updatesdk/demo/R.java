package com.qihoo.updatesdk.demo;

public final class R {

    public static final class xml {
        public static final int update_apk_path = 2131689476;
    }

    public static final class style {
        public static final int AppTheme = 2131558405;
        public static final int dialog_fullscreen_transparent_style = 2131558759;
    }

    public static final class string {
        public static final int action_settings = 2131492896;
        public static final int app_name = 2131492897;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361792;
    }

    public static final class layout {
        public static final int activity_main = 2131296285;
        public static final int activity_test = 2131296289;
        public static final int download_notify = 2131296291;
        public static final int list_item_func = 2131296308;
    }

    public static final class id {
        public static final int func_desc_text = 2131165248;
        public static final int func_desc_title = 2131165249;
        public static final int func_pop_dialog_button = 2131165250;
        public static final int notify_icon = 2131165295;
        public static final int notify_left_button = 2131165296;
        public static final int notify_left_textview = 2131165297;
        public static final int notify_linearLayout2 = 2131165298;
        public static final int notify_processbar = 2131165299;
        public static final int notify_state = 2131165300;
        public static final int notify_text = 2131165301;
    }

    public static final class drawable {
        public static final int blue_btn_selector = 2131099731;
        public static final int blue_button_loosen_shape = 2131099732;
        public static final int blue_button_pressed_shape = 2131099733;
        public static final int download_progressbar = 2131099734;
        public static final int selfupdate_dialog_white_background = 2131099784;
        public static final int status_bar = 2131099804;
        public static final int white_btn_selector = 2131099805;
        public static final int white_button_loosen_shape = 2131099806;
        public static final int white_button_pressed_shape = 2131099807;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034186;
        public static final int activity_vertical_margin = 2131034187;
        public static final int fab_margin = 2131034193;
    }

    public static final class color {
        public static final int colorAccent = 2130968621;
        public static final int colorPrimary = 2130968622;
        public static final int colorPrimaryDark = 2130968623;
    }
}
