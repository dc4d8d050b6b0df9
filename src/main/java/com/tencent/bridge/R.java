package com.tencent.bridge;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color_hei=0x7f040000;
        public static final int dialog_blue=0x7f040003;
        public static final int dialog_gray=0x7f040002;
        public static final int skin_bar_btn=0x7f040004;
        public static final int skin_bar_text=0x7f040005;
        public static final int skin_color_title_immersive_bar=0x7f040006;
        public static final int skin_tips=0x7f040007;
        public static final int transparent=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f05000e;
        public static final int dialogBase_btnArea_marginLeft=0x7f050006;
        public static final int dialogBase_btnArea_marginRight=0x7f050007;
        public static final int dialogBase_btnHeight=0x7f050005;
        public static final int dialogBase_divider_width=0x7f050008;
        public static final int dialogBase_message_lineSpacing=0x7f050004;
        public static final int dialogBase_titleHeight=0x7f050002;
        public static final int dialogBase_titleIconMargin=0x7f050003;
        public static final int dialogBase_width=0x7f050001;
        public static final int font_size_large=0x7f050009;
        public static final int font_size_middle=0x7f05000a;
        public static final int popup_win_height=0x7f05000b;
        public static final int popup_menu_margin_top=0x7f05000c;
        public static final int popup_menu_item_width=0x7f05000d;
        public static final int title_bar_height=0x7f050000;
    }
    public static final class drawable {
        public static final int bg_texture=0x7f020000;
        public static final int common_alert_icon=0x7f020001;
        public static final int common_loading3=0x7f020002;
        public static final int common_loading3_0=0x7f020003;
        public static final int common_loading6=0x7f020004;
        public static final int common_loading6_0=0x7f020005;
        public static final int header_btn_more=0x7f020006;
        public static final int header_btn_more_nor=0x7f020007;
        public static final int header_btn_more_pre=0x7f020008;
        public static final int setting_icons_correct=0x7f020009;
        public static final int skin_background=0x7f02000a;
        public static final int skin_header_bar_bg=0x7f02000b;
        public static final int skin_header_bar_shadow=0x7f02000c;
        public static final int skin_header_btn_back_normal=0x7f02000d;
        public static final int skin_header_btn_back_press=0x7f02000e;
        public static final int skin_header_btn_disable=0x7f02000f;
        public static final int skin_header_btn_normal=0x7f020010;
        public static final int tips_popup_win_bg=0x7f020011;
        public static final int top_back_left_selector=0x7f020012;
        public static final int top_button_right_selector=0x7f020013;
    }
    public static final class id {
        public static final int ivTitleBtnLeft=0x7f080003;
        public static final int ivTitleBtnRightText=0x7f080005;
        public static final int ivTitleName=0x7f080001;
        public static final int loading_progress=0x7f080009;
        public static final int loading_progress_text=0x7f08000a;
        public static final int qqtoast_icon=0x7f08000b;
        public static final int qqtoast_msg=0x7f08000c;
        public static final int qqwifi_loading_layout=0x7f080008;
        public static final int rlCommenTitle=0x7f080000;
        public static final int rl_title_right_bar=0x7f080004;
        public static final int root_view=0x7f080007;
        public static final int title_loading_bar=0x7f080002;
        public static final int title_right_iv=0x7f080006;
    }
    public static final class layout {
        public static final int custom_common_title=0x7f030000;
        public static final int custom_common_title_rightview=0x7f030001;
        public static final int main_activity_loading=0x7f030002;
        public static final int padqq_toast_base=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int back=0x7f060003;
        public static final int plugin_launch_fail=0x7f060001;
        public static final int plugin_loading=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int TitleText=0x7f070002;
        public static final int TitleBtn=0x7f070003;
        public static final int CustomWindowTitleBackground=0x7f070004;
        public static final int qZoneInputDialog=0x7f07000c;
        public static final int boss_unipay_bar=0x7f070005;
        public static final int boss_unipay_bar_info=0x7f070006;
        public static final int boss_unipay_tx_price=0x7f070008;
        public static final int boss_unipay_linear=0x7f070007;
        public static final int boss_unipay_line=0x7f070009;
        public static final int boss_unipay_tx=0x7f07000a;
        public static final int boss_unipay_tx_link=0x7f07000b;
        public static final int boss_unipay_tx_thin=0x7f07000d;
        public static final int boss_unipay_foot_help=0x7f07000e;
    }
}
