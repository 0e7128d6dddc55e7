package com.dalmevo;

public final class R {
    public static final class color {
        public static final int custom_dialog_bg=0x7f090003;
        public static final int custom_dialog_button=0x7f090008;
        public static final int custom_dialog_message=0x7f090006;
        public static final int custom_dialog_title=0x7f090004;
        public static final int splitline_bottom=0x7f090007;
        public static final int splitline_title=0x7f090005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0015;
        public static final int activity_vertical_margin=0x7f0a0016;
    }
    public static final class drawable {
        public static final int arrow=0x7f020061;
        public static final int button_normal=0x7f020075;
        public static final int button_press=0x7f020076;
        public static final int custom_date_bg=0x7f02008b;
        public static final int custom_dialog_bg=0x7f02008c;
        public static final int custom_dialog_button=0x7f02008d;
        public static final int custom_toast_bg=0x7f02008e;
        public static final int ic_launcher=0x7f02009f;
        public static final int selector_button=0x7f0200d8;
        public static final int wheel_bg=0x7f02016d;
        public static final int wheel_val=0x7f02016e;
    }
    public static final class id {
        public static final int cancel=0x7f0c00ac;
        public static final int clear=0x7f0c00b1;
        public static final int day=0x7f0c00b6;
        public static final int determine=0x7f0c00ad;
        public static final int head_arrowImageView=0x7f0c00ed;
        public static final int head_contentLayout=0x7f0c00ec;
        public static final int head_lastUpdatedTextView=0x7f0c00f0;
        public static final int head_progressBar=0x7f0c00ee;
        public static final int head_tipsTextView=0x7f0c00ef;
        public static final int load_more_tv=0x7f0c00ea;
        public static final int load_more_view=0x7f0c00e9;
        public static final int loading_layout=0x7f0c00eb;
        public static final int message=0x7f0c00ab;
        public static final int month=0x7f0c00b5;
        public static final int promptText=0x7f0c00b7;
        public static final int splitline=0x7f0c00ae;
        public static final int splitline_left=0x7f0c00b0;
        public static final int splitline_right=0x7f0c00b2;
        public static final int title=0x7f0c0032;
        public static final int toastTextInfo=0x7f0c00b8;
        public static final int viewlinear=0x7f0c00af;
        public static final int year=0x7f0c00b4;
    }
    public static final class layout {
        public static final int activity_main=0x7f030020;
        public static final int custom_dailog_01=0x7f03002d;
        public static final int custom_dailog_02=0x7f03002e;
        public static final int custom_dailog_selectdate=0x7f03002f;
        public static final int custom_layout_date=0x7f030031;
        public static final int custom_progress_win8=0x7f030032;
        public static final int custom_toast_01=0x7f030033;
        public static final int hyjx_listview_footer=0x7f030045;
        public static final int hyjx_listview_head=0x7f030046;
    }
    public static final class string {
        public static final int action_settings=0x7f06000e;
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060013;
        public static final int clear=0x7f060014;
        public static final int determine=0x7f060012;
        public static final int hello_world=0x7f06000f;
        public static final int hyjx_loadMore=0x7f060015;
        public static final int hyjx_loading=0x7f060016;
        public static final int tipcontent=0x7f060011;
        public static final int tiptitle=0x7f060010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Dialog=0x7f07008d;
    }
}
