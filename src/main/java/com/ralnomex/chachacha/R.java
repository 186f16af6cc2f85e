package com.ralnomex.chachacha;

public final class R {
    public static final class array {
        public static int market_info=0x7f090000;
        public static int platform_info=0x7f090002;
        public static int zone_info=0x7f090001;
    }
    public static final class attr {
    }
    public static final class color {
        public static int black=0x7f060002;
        public static int transparent=0x7f060000;
        public static int white=0x7f060001;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f0a0000;
        public static int activity_vertical_margin=0x7f0a0001;
    }
    public static final class drawable {
        public static int achievement_back_button=0x7f020000;
        public static int achievement_back_button_pressed=0x7f020001;
        public static int achievement_close_button=0x7f020002;
        public static int achievement_close_button_pressed=0x7f020003;
        public static int achievement_title_background=0x7f020004;
        public static int app_icon=0x7f020005;
        public static int background=0x7f020006;
        public static int game_alert=0x7f020007;
        public static int game_bg=0x7f020008;
        public static int game_button=0x7f020009;
        public static int game_input=0x7f02000a;
        public static int game_input_bg=0x7f02000b;
        public static int game_input_temp=0x7f02000c;
        public static int game_lock2_all=0x7f02000d;
        public static int game_lock2_friends=0x7f02000e;
        public static int game_lock_all=0x7f02000f;
        public static int game_lock_friends=0x7f020010;
        public static int game_photo=0x7f020011;
        public static int game_top_bar_land=0x7f020012;
        public static int game_top_bar_port=0x7f020013;
        public static int game_top_button=0x7f020014;
        public static int ic_launcher=0x7f020015;
        public static int marblepop_checkbox=0x7f020016;
        public static int marblepop_checkbox_drawable=0x7f020017;
        public static int marblepop_checkbox_press=0x7f020018;
        public static int marblepop_dialog_no=0x7f020019;
        public static int marblepop_dialog_no_pressed=0x7f02001a;
        public static int marblepop_dialog_shadow=0x7f02001b;
        public static int marblepop_dialog_yes=0x7f02001c;
        public static int marblepop_dialog_yes_pressed=0x7f02001d;
        public static int marblepop_exit_close_button=0x7f02001e;
        public static int marblepop_exit_close_button_drawable=0x7f02001f;
        public static int marblepop_exit_close_button_pressed=0x7f020020;
        public static int marblepop_exit_default_game=0x7f020021;
        public static int marblepop_exit_exitbutton=0x7f020022;
        public static int marblepop_exit_exitbutton_drawable=0x7f020023;
        public static int marblepop_exit_exitbutton_pressed=0x7f020024;
        public static int marblepop_exit_landscape_full_background=0x7f020025;
        public static int marblepop_exit_moregame_button=0x7f020026;
        public static int marblepop_exit_moregame_button_drawable=0x7f020027;
        public static int marblepop_exit_moregame_button_pressed=0x7f020028;
        public static int marblepop_exit_portrait_full_background=0x7f020029;
        public static int marblepop_network_error_character=0x7f02002a;
        public static int marblepop_notice_back_button=0x7f02002b;
        public static int marblepop_notice_back_button_drawable=0x7f02002c;
        public static int marblepop_notice_back_button_pressed=0x7f02002d;
        public static int marblepop_notice_close_button=0x7f02002e;
        public static int marblepop_notice_close_button_drawable=0x7f02002f;
        public static int marblepop_notice_close_button_pressed=0x7f020030;
        public static int marblepop_notice_title_background=0x7f020031;
        public static int marblepop_progressbar=0x7f020032;
        public static int marblepop_progressbar_1=0x7f020033;
        public static int marblepop_progressbar_2=0x7f020034;
        public static int marblepop_progressbar_3=0x7f020035;
        public static int marblepop_progressbar_4=0x7f020036;
        public static int marblepop_web_black_checkbox=0x7f020037;
        public static int marblepop_web_black_checkbox_checked=0x7f020038;
        public static int marblepop_web_black_checkbox_drawable=0x7f020039;
        public static int marblepop_web_black_close_button=0x7f02003a;
        public static int marblepop_web_black_close_button_drawable=0x7f02003b;
        public static int marblepop_web_black_close_button_pressed=0x7f02003c;
        public static int marblepop_web_black_title_background=0x7f02003d;
        public static int marblepop_web_white_checkbox=0x7f02003e;
        public static int marblepop_web_white_checkbox_checked=0x7f02003f;
        public static int marblepop_web_white_checkbox_drawable=0x7f020040;
        public static int marblepop_web_white_close_button=0x7f020041;
        public static int marblepop_web_white_close_button_drawable=0x7f020042;
        public static int marblepop_web_white_close_button_pressed=0x7f020043;
        public static int marblepop_web_white_title_background=0x7f020044;
        public static int marblepop_white_center_button=0x7f020045;
        public static int marblepop_white_center_button_drawable=0x7f020046;
        public static int marblepop_white_center_button_on=0x7f020047;
        public static int menu_balloon_none=0x7f020048;
        public static int nm_dialog_background=0x7f020049;
        public static int nm_dialog_left_button=0x7f02004a;
        public static int nm_dialog_right_button=0x7f02004b;
        public static int selector_permission=0x7f02004c;
    }
    public static final class id {
        public static int ID_BT_NEXT_ACTION=0x7f0b000a;
        public static int ID_CB_PERMISSION=0x7f0b0014;
        public static int ID_ET_CONTENT=0x7f0b0012;
        public static int ID_IV_ICON=0x7f0b0031;
        public static int ID_IV_THUMBNAIL=0x7f0b000d;
        public static int ID_IV_THUMB_MASK=0x7f0b0013;
        public static int ID_RL_CONTENT=0x7f0b0011;
        public static int ID_RL_TITLE=0x7f0b000f;
        public static int ID_RL_WRITEARTICLE=0x7f0b000e;
        public static int ID_SV_SCROLLVIEW=0x7f0b0010;
        public static int ID_TV_NOTI=0x7f0b0032;
        public static int ID_TV_TITLE=0x7f0b000b;
        public static int ID_VIEW_CUSTOM_TOAST=0x7f0b0030;
        public static int LAYOUT_THUMBNAIL_DETAIL_DIALOG=0x7f0b000c;
        public static int base_post_story_activity_btn_post=0x7f0b0008;
        public static int base_post_story_activity_iv_thumbnail=0x7f0b0009;
        public static int base_post_story_activity_tv_title=0x7f0b0007;
        public static int custom_main=0x7f0b0000;
        public static int dialog_left_button=0x7f0b002e;
        public static int dialog_message_text=0x7f0b002d;
        public static int dialog_right_button=0x7f0b002f;
        public static int edit_gamecode=0x7f0b0001;
        public static int edit_user_id=0x7f0b0002;
        public static int marblepop_exitview_centertextview=0x7f0b001a;
        public static int marblepop_exitview_closebutton=0x7f0b0018;
        public static int marblepop_exitview_closebutton_layout=0x7f0b0017;
        public static int marblepop_exitview_exitbutton=0x7f0b001c;
        public static int marblepop_exitview_gamebutton=0x7f0b0019;
        public static int marblepop_exitview_left_layout=0x7f0b0015;
        public static int marblepop_exitview_mainview=0x7f0b0016;
        public static int marblepop_exitview_moregamebutton=0x7f0b001b;
        public static int marblepop_noticeview_backpressed=0x7f0b001e;
        public static int marblepop_noticeview_close=0x7f0b001f;
        public static int marblepop_noticeview_error_layout=0x7f0b0021;
        public static int marblepop_noticeview_progressbar=0x7f0b0022;
        public static int marblepop_noticeview_webview=0x7f0b0020;
        public static int marblepop_webview_bottom_layout=0x7f0b0024;
        public static int marblepop_webview_checkbox=0x7f0b0025;
        public static int marblepop_webview_closebutton=0x7f0b0027;
        public static int marblepop_webview_framelayout=0x7f0b0028;
        public static int marblepop_webview_imageview_layout=0x7f0b002a;
        public static int marblepop_webview_layout=0x7f0b0023;
        public static int marblepop_webview_link_webview=0x7f0b002b;
        public static int marblepop_webview_loading=0x7f0b002c;
        public static int marblepop_webview_scrollview=0x7f0b0029;
        public static int marblepop_webview_textview=0x7f0b0026;
        public static int nm_customersupport_error=0x7f0b001d;
        public static int run_achievement_alpha=0x7f0b0003;
        public static int run_achievement_beta=0x7f0b0004;
        public static int run_achievement_cpdev=0x7f0b0006;
        public static int run_achievement_real=0x7f0b0005;
    }
    public static final class layout {
        public static int activity_custom_unity_player=0x7f030000;
        public static int activity_main=0x7f030001;
        public static int base_post_story_activity=0x7f030002;
        public static int layout_header_subpage_with_button=0x7f030003;
        public static int layout_thumbnail_detail=0x7f030004;
        public static int layout_write_article=0x7f030005;
        public static int marblepop_exitview_landscape=0x7f030006;
        public static int marblepop_exitview_portrait=0x7f030007;
        public static int marblepop_network_error=0x7f030008;
        public static int marblepop_noticeview=0x7f030009;
        public static int marblepop_webview=0x7f03000a;
        public static int nm_confirm_dialog_no_titlebar=0x7f03000b;
        public static int spinner_layout=0x7f03000c;
        public static int view_custom_toast=0x7f03000d;
    }
    public static final class raw {
        public static int push_config=0x7f050000;
        public static int raven_config=0x7f050001;
    }
    public static final class string {
        public static int NMPopupClose=0x7f070013;
        public static int NMPopupDialogDownloadGameMessage=0x7f07001b;
        public static int NMPopupDialogDownloadGameNegativeText=0x7f07001d;
        public static int NMPopupDialogDownloadGamePositiveText=0x7f07001c;
        public static int NMPopupDialogStartGameMessage=0x7f070018;
        public static int NMPopupDialogStartGameNegativeText=0x7f07001a;
        public static int NMPopupDialogStartGamePositiveText=0x7f070019;
        public static int NMPopupError=0x7f07001f;
        public static int NMPopupExitCenterText=0x7f070015;
        public static int NMPopupExitClose=0x7f070017;
        public static int NMPopupExitMoreGame=0x7f070016;
        public static int NMPopupNetworkError=0x7f07001e;
        public static int NMPopupNotShowToday=0x7f070012;
        public static int NMPopupNotice=0x7f070014;
        public static int achievement_close=0x7f070009;
        public static int achievement_dialog_downloadgame_message=0x7f07000e;
        public static int achievement_dialog_downloadgame_negative_button_text=0x7f070010;
        public static int achievement_dialog_downloadgame_positive_button_text=0x7f07000f;
        public static int achievement_dialog_network_error=0x7f070011;
        public static int achievement_dialog_startgame_message=0x7f07000b;
        public static int achievement_dialog_startgame_negative_button_text=0x7f07000d;
        public static int achievement_dialog_startgame_positive_button_text=0x7f07000c;
        public static int achievement_error=0x7f07000a;
        public static int action_settings=0x7f070021;
        public static int app_name=0x7f070020;
        public static int hello_world=0x7f070022;
        public static int market=0x7f070023;
        public static int platform=0x7f070025;
        public static int story_dont_have_permission=0x7f070007;
        public static int story_failed_to_upload=0x7f070003;
        public static int story_permission_friends=0x7f070006;
        public static int story_permission_public=0x7f070005;
        public static int story_tap_to_write_a_post=0x7f070004;
        public static int story_thumbnail=0x7f070008;
        public static int story_title=0x7f070000;
        public static int story_upload=0x7f070001;
        public static int story_uploading=0x7f070002;
        public static int zone=0x7f070024;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f080003;
        public static int AppTheme=0x7f080004;
        public static int edit_content=0x7f080001;
        public static int story_dialog=0x7f080002;
        public static int story_title=0x7f080000;
    }
    public static final class xml {
        public static int configuration=0x7f040000;
    }
}
