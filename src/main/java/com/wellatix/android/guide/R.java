package com.wellatix.android.guide;

public final class R {
    public static final class animator {
        public static final int slide_in_left = 0x7f040000;
        public static final int slide_out_right = 0x7f040001;
    }
    public static final class array {
        public static final int dialog_radius_array = 0x7f0a0002;
        public static final int dialog_radius_array_value = 0x7f0a0003;
        public static final int my_guide_categories_array = 0x7f0a0000;
        public static final int my_guide_categories_array_value = 0x7f0a0001;
        public static final int search_formular_night_array = 0x7f0a0004;
    }
    public static final class attr {
        public static final int cameraBearing = 0x7f010001;
        public static final int cameraTargetLat = 0x7f010002;
        public static final int cameraTargetLng = 0x7f010003;
        public static final int cameraTilt = 0x7f010004;
        public static final int cameraZoom = 0x7f010005;
        public static final int mapType = 0x7f010000;
        public static final int uiCompass = 0x7f010006;
        public static final int uiRotateGestures = 0x7f010007;
        public static final int uiScrollGestures = 0x7f010008;
        public static final int uiTiltGestures = 0x7f010009;
        public static final int uiZoomControls = 0x7f01000a;
        public static final int uiZoomGestures = 0x7f01000b;
        public static final int useViewLifecycle = 0x7f01000c;
        public static final int zOrderOnTop = 0x7f01000d;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f090000;
        public static final int ga_debug = 0x7f090002;
        public static final int ga_reportUncaughtExceptions = 0x7f090001;
    }
    public static final class color {
        public static final int actionbar_bg = 0x7f07002b;
        public static final int btn_booking_color_1 = 0x7f070029;
        public static final int btn_booking_color_2 = 0x7f07002a;
        public static final int btn_click_color_1 = 0x7f070027;
        public static final int btn_click_color_2 = 0x7f070028;
        public static final int btn_click_stroke = 0x7f070026;
        public static final int btn_color_1 = 0x7f070024;
        public static final int btn_color_2 = 0x7f070025;
        public static final int btn_stroke = 0x7f070023;
        public static final int button_text = 0x7f070017;
        public static final int button_text_focus = 0x7f070018;
        public static final int cat_text = 0x7f07000d;
        public static final int cat_text_selected = 0x7f07000e;
        public static final int common_action_bar_splitter = 0x7f070009;
        public static final int common_signin_btn_dark_text_default = 0x7f070000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070002;
        public static final int common_signin_btn_dark_text_focused = 0x7f070003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070001;
        public static final int common_signin_btn_default_background = 0x7f070008;
        public static final int common_signin_btn_light_text_default = 0x7f070004;
        public static final int common_signin_btn_light_text_disabled = 0x7f070006;
        public static final int common_signin_btn_light_text_focused = 0x7f070007;
        public static final int common_signin_btn_light_text_pressed = 0x7f070005;
        public static final int common_signin_btn_text_dark = 0x7f07002e;
        public static final int common_signin_btn_text_light = 0x7f07002f;
        public static final int detail_screen_background = 0x7f070014;
        public static final int detail_screen_text = 0x7f070015;
        public static final int focus_start = 0x7f07001f;
        public static final int footer_background = 0x7f07000a;
        public static final int footer_text_color = 0x7f070021;
        public static final int header_background = 0x7f070019;
        public static final int line_items = 0x7f07001b;
        public static final int list_background = 0x7f07000b;
        public static final int list_focus = 0x7f070011;
        public static final int list_text = 0x7f07000f;
        public static final int list_text_selected = 0x7f070010;
        public static final int magic_flame = 0x7f070016;
        public static final int path_color = 0x7f070022;
        public static final int selection_background = 0x7f070012;
        public static final int separator_background = 0x7f07000c;
        public static final int start_background = 0x7f07001e;
        public static final int start_button_separator = 0x7f07001d;
        public static final int text_background = 0x7f070013;
        public static final int text_background_highlite = 0x7f070020;
        public static final int text_color_alert = 0x7f07001a;
        public static final int text_color_headline = 0x7f07001c;
        public static final int toggle_green = 0x7f07002d;
        public static final int toggle_red = 0x7f07002c;
    }
    public static final class drawable {
        public static final int accomodation = 0x7f020000;
        public static final int balloon_map_overlay = 0x7f020001;
        public static final int balloon_overlay_bg2_bubble = 0x7f020002;
        public static final int balloon_overlay_bg2_focused = 0x7f020003;
        public static final int balloon_overlay_bg2_selector = 0x7f020004;
        public static final int balloon_overlay_bg2_unfocused = 0x7f020005;
        public static final int balloon_overlay_bg_selector = 0x7f020006;
        public static final int balloon_overlay_focused = 0x7f020007;
        public static final int balloon_overlay_unfocused = 0x7f020008;
        public static final int btn_strip_trans_left = 0x7f020009;
        public static final int btn_strip_trans_left_normal = 0x7f02000a;
        public static final int btn_strip_trans_left_pressed = 0x7f02000b;
        public static final int btn_strip_trans_left_selected = 0x7f02000c;
        public static final int btn_strip_trans_middle = 0x7f02000d;
        public static final int btn_strip_trans_middle_normal = 0x7f02000e;
        public static final int btn_strip_trans_middle_pressed = 0x7f02000f;
        public static final int btn_strip_trans_middle_selected = 0x7f020010;
        public static final int btn_strip_trans_right = 0x7f020011;
        public static final int btn_strip_trans_right_normal = 0x7f020012;
        public static final int btn_strip_trans_right_pressed = 0x7f020013;
        public static final int btn_strip_trans_right_selected = 0x7f020014;
        public static final int button_detail_footer = 0x7f020015;
        public static final int button_font_color = 0x7f020016;
        public static final int cat_text_selector = 0x7f020017;
        public static final int cat_text_selector_tablet = 0x7f020018;
        public static final int center_location = 0x7f02005a;
        public static final int center_location_focus = 0x7f02005b;
        public static final int center_map = 0x7f02005c;
        public static final int center_map_focus = 0x7f02005d;
        public static final int common_signin_btn_icon_dark = 0x7f02005e;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02005f;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020060;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020061;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020062;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020063;
        public static final int common_signin_btn_icon_focus_light = 0x7f020064;
        public static final int common_signin_btn_icon_light = 0x7f020065;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020066;
        public static final int common_signin_btn_icon_normal_light = 0x7f020067;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020068;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020069;
        public static final int common_signin_btn_text_dark = 0x7f02006a;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02006b;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02006c;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02006d;
        public static final int common_signin_btn_text_disabled_light = 0x7f02006e;
        public static final int common_signin_btn_text_focus_dark = 0x7f02006f;
        public static final int common_signin_btn_text_focus_light = 0x7f020070;
        public static final int common_signin_btn_text_light = 0x7f020071;
        public static final int common_signin_btn_text_normal_dark = 0x7f020072;
        public static final int common_signin_btn_text_normal_light = 0x7f020073;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020074;
        public static final int common_signin_btn_text_pressed_light = 0x7f020075;
        public static final int details_center_booking_button_bg = 0x7f020076;
        public static final int details_center_button_bg = 0x7f020077;
        public static final int details_center_button_focus_bg = 0x7f020078;
        public static final int dining = 0x7f020079;
        public static final int event = 0x7f02007a;
        public static final int expander_ic_maximized = 0x7f02007b;
        public static final int expander_ic_minimized = 0x7f02007c;
        public static final int f_sub_1 = 0x7f02007d;
        public static final int f_sub_2 = 0x7f02007e;
        public static final int f_sub_3 = 0x7f02007f;
        public static final int f_sub_4 = 0x7f020080;
        public static final int f_sub_5 = 0x7f020081;
        public static final int f_sub_6 = 0x7f020082;
        public static final int f_sub_search = 0x7f020083;
        public static final int filter_off = 0x7f020085;
        public static final int filter_on = 0x7f020086;
        public static final int focused = 0x7f02044d;
        public static final int footer_email = 0x7f020087;
        public static final int footer_favorit = 0x7f020088;
        public static final int footer_map = 0x7f020089;
        public static final int footer_notice = 0x7f02008a;
        public static final int footer_photo = 0x7f02008b;
        public static final int footer_route = 0x7f02008c;
        public static final int footer_send_notice = 0x7f02008d;
        public static final int footer_tel = 0x7f02008e;
        public static final int footer_text = 0x7f02008f;
        public static final int footer_videolink = 0x7f020090;
        public static final int footer_website = 0x7f020091;
        public static final int header_iphone = 0x7f020092;
        public static final int ic_around = 0x7f0200af;
        public static final int ic_home = 0x7f0200b0;
        public static final int ic_impression = 0x7f0200b1;
        public static final int ic_maps = 0x7f0200b2;
        public static final int ic_plusone_medium_off_client = 0x7f0200b3;
        public static final int ic_plusone_small_off_client = 0x7f0200b4;
        public static final int ic_plusone_standard_off_client = 0x7f0200b5;
        public static final int ic_plusone_tall_off_client = 0x7f0200b6;
        public static final int ic_wellatix = 0x7f0200b7;
        public static final int img_1 = 0x7f0200b9;
        public static final int img_10 = 0x7f0200ba;
        public static final int img_11 = 0x7f0200bb;
        public static final int img_12 = 0x7f0200bc;
        public static final int img_13 = 0x7f0200bd;
        public static final int img_14 = 0x7f0200be;
        public static final int img_15 = 0x7f0200bf;
        public static final int img_16 = 0x7f0200c0;
        public static final int img_2 = 0x7f0200c1;
        public static final int img_3 = 0x7f0200c3;
        public static final int img_4 = 0x7f0200c4;
        public static final int img_5 = 0x7f02017f;
        public static final int img_6 = 0x7f020180;
        public static final int img_7 = 0x7f020181;
        public static final int img_8 = 0x7f020182;
        public static final int img_9 = 0x7f020183;
        public static final int img_location_center = 0x7f0201ca;
        public static final int img_map_center = 0x7f0201cc;
        public static final int img_map_offline = 0x7f0201cd;
        public static final int img_map_online = 0x7f0201ce;
        public static final int img_sm = 0x7f020255;
        public static final int intro_screen = 0x7f02025d;
        public static final int koeln_logo = 0x7f02026b;
        public static final int launcher = 0x7f02026c;
        public static final int leisure = 0x7f02026d;
        public static final int list_bg = 0x7f02026e;
        public static final int list_bg_tablet = 0x7f02026f;
        public static final int list_text_selector = 0x7f020270;
        public static final int list_text_selector_tablet = 0x7f020271;
        public static final int loading_tmp = 0x7f020272;
        public static final int map_offline = 0x7f020273;
        public static final int map_offline_focus = 0x7f020274;
        public static final int map_online = 0x7f020275;
        public static final int map_online_focus = 0x7f020276;
        public static final int marker = 0x7f020277;
        public static final int marker_blue = 0x7f020278;
        public static final int marker_red = 0x7f020279;
        public static final int menu_background = 0x7f02027a;
        public static final int myguide = 0x7f02029a;
        public static final int navigation_back = 0x7f02029b;
        public static final int navigation_cancel = 0x7f02029c;
        public static final int navigation_forward = 0x7f02029d;
        public static final int navigation_refresh = 0x7f02029e;
        public static final int nightlife = 0x7f02029f;
        public static final int none = 0x7f0202a0;
        public static final int pinn_accomodation = 0x7f0202a1;
        public static final int pinn_author = 0x7f0202a2;
        public static final int pinn_c_116 = 0x7f0202a3;
        public static final int pinn_default = 0x7f0202e2;
        public static final int pinn_dining = 0x7f0202e3;
        public static final int pinn_event = 0x7f0202e4;
        public static final int pinn_fewo = 0x7f0202e5;
        public static final int pinn_hotel = 0x7f0202e6;
        public static final int pinn_leisure = 0x7f0202e7;
        public static final int pinn_nightlife = 0x7f0202e8;
        public static final int pinn_place = 0x7f0202e9;
        public static final int pinn_place_leisure = 0x7f0202ea;
        public static final int pinn_privat = 0x7f0202eb;
        public static final int pinn_shopping = 0x7f0202ec;
        public static final int pinn_useful = 0x7f0202f7;
        public static final int place = 0x7f0202f8;
        public static final int prop_checkbox = 0x7f0202f9;
        public static final int rounded_corner = 0x7f0202fa;
        public static final int rounded_corner_start = 0x7f0202fb;
        public static final int rounded_corner_start2 = 0x7f0202fc;
        public static final int selected = 0x7f02044e;
        public static final int shopping = 0x7f0202fd;
        public static final int slideshow_button = 0x7f0202fe;
        public static final int sub_1 = 0x7f0202ff;
        public static final int sub_2 = 0x7f020300;
        public static final int sub_3 = 0x7f020301;
        public static final int sub_4 = 0x7f020302;
        public static final int sub_5 = 0x7f020303;
        public static final int sub_refresh = 0x7f020305;
        public static final int sub_search = 0x7f020306;
        public static final int sub_sort = 0x7f020307;
        public static final int sub_w = 0x7f020308;
        public static final int title_icon_landscape_gespiegelt = 0x7f020309;
        public static final int tm_button = 0x7f02030a;
        public static final int tm_button_booking = 0x7f02030b;
        public static final int toggelbutton_selector = 0x7f02043a;
        public static final int view_item_bg = 0x7f02043c;
        public static final int view_item_bg2 = 0x7f02043d;
        public static final int view_item_bg_head = 0x7f02043e;
        public static final int view_item_bg_no_corners = 0x7f02043f;
        public static final int view_item_bg_notice = 0x7f020440;
        public static final int view_item_selector = 0x7f020441;
        public static final int w_0 = 0x7f020442;
        public static final int w_1 = 0x7f020443;
        public static final int w_10 = 0x7f020444;
        public static final int w_2 = 0x7f020445;
        public static final int w_3 = 0x7f020446;
        public static final int w_4 = 0x7f020447;
        public static final int w_5 = 0x7f020448;
        public static final int w_6 = 0x7f020449;
        public static final int w_7 = 0x7f02044a;
        public static final int w_8 = 0x7f02044b;
        public static final int w_9 = 0x7f02044c;
    }
    public static final class id {
        public static final int FrameLayout1 = 0x7f0d0018;
        public static final int LinearLayout1 = 0x7f0d001c;
        public static final int LinearList = 0x7f0d0057;
        public static final int LinearListContact = 0x7f0d0059;
        public static final int LinearListHours = 0x7f0d005a;
        public static final int LinearListPrice = 0x7f0d005b;
        public static final int RelativeLayout1 = 0x7f0d001a;
        public static final int adView = 0x7f0d0060;
        public static final int android_dialog1 = 0x7f0d008c;
        public static final int android_main_layout = 0x7f0d0056;
        public static final int android_not_empty = 0x7f0d0047;
        public static final int back = 0x7f0d00e2;
        public static final int balloon_bubblebig = 0x7f0d001f;
        public static final int balloon_bubblesmall = 0x7f0d001e;
        public static final int balloon_inner_layout = 0x7f0d0020;
        public static final int balloon_item_snippet = 0x7f0d0022;
        public static final int balloon_item_title = 0x7f0d0021;
        public static final int balloon_main_layout = 0x7f0d001d;
        public static final int bglayout = 0x7f0d0006;
        public static final int btn_location_center = 0x7f0d00b3;
        public static final int btn_map_center = 0x7f0d00b4;
        public static final int btn_offline_map = 0x7f0d00b5;
        public static final int btn_online_map = 0x7f0d00b7;
        public static final int btn_select = 0x7f0d002f;
        public static final int button_1 = 0x7f0d0099;
        public static final int button_2 = 0x7f0d009a;
        public static final int button_3 = 0x7f0d009b;
        public static final int button_4 = 0x7f0d009c;
        public static final int button_around = 0x7f0d0097;
        public static final int button_filter = 0x7f0d009f;
        public static final int button_home = 0x7f0d009d;
        public static final int button_impression = 0x7f0d0095;
        public static final int button_maps = 0x7f0d0096;
        public static final int button_refresh = 0x7f0d00a1;
        public static final int button_refresh_frame = 0x7f0d00a0;
        public static final int button_wellatix = 0x7f0d0098;
        public static final int cancel = 0x7f0d00d4;
        public static final int component_arrival_label = 0x7f0d0026;
        public static final int component_arrival_value = 0x7f0d0027;
        public static final int component_checkbox = 0x7f0d0025;
        public static final int component_checkfree_headline = 0x7f0d0024;
        public static final int component_departure_label = 0x7f0d002a;
        public static final int component_departure_value = 0x7f0d002b;
        public static final int component_label = 0x7f0d002c;
        public static final int component_multiple_select_headline = 0x7f0d002d;
        public static final int component_multiple_select_slected = 0x7f0d002e;
        public static final int component_night_spinner = 0x7f0d0029;
        public static final int component_nights_label = 0x7f0d0028;
        public static final int component_single_select = 0x7f0d0031;
        public static final int component_single_select_headline = 0x7f0d0030;
        public static final int component_textfiled = 0x7f0d0033;
        public static final int component_textfiled_headline = 0x7f0d0032;
        public static final int confirm = 0x7f0d00d3;
        public static final int confirm_text = 0x7f0d0055;
        public static final int contact = 0x7f0d0069;
        public static final int contact_edit = 0x7f0d006b;
        public static final int contact_text = 0x7f0d006a;
        public static final int contentdetailcopyright = 0x7f0d0045;
        public static final int contentdetailfooterbookingwebsite = 0x7f0d0041;
        public static final int contentdetailfootercalendar = 0x7f0d003b;
        public static final int contentdetailfooteremail = 0x7f0d0039;
        public static final int contentdetailfootermaptour = 0x7f0d00b0;
        public static final int contentdetailfooternavigation = 0x7f0d003d;
        public static final int contentdetailfooternotice = 0x7f0d0037;
        public static final int contentdetailfooterphone = 0x7f0d0038;
        public static final int contentdetailfootervideolink = 0x7f0d0042;
        public static final int contentdetailfooterwatchlistadd = 0x7f0d003c;
        public static final int contentdetailfooterwebsite = 0x7f0d003a;
        public static final int contentdetailheader = 0x7f0d0046;
        public static final int contentdetailimage = 0x7f0d0043;
        public static final int contentdetailimagemyguide = 0x7f0d0049;
        public static final int contentmainexpand = 0x7f0d005e;
        public static final int contentmainheader = 0x7f0d005d;
        public static final int contentmainimage = 0x7f0d005c;
        public static final int contentmaintext = 0x7f0d005f;
        public static final int del_favs = 0x7f0d0092;
        public static final int description = 0x7f0d0064;
        public static final int description_edit = 0x7f0d0066;
        public static final int description_text = 0x7f0d0065;
        public static final int destinationimage = 0x7f0d001b;
        public static final int detaildialogheader = 0x7f0d00ae;
        public static final int detaildialogtext = 0x7f0d00af;
        public static final int detailview = 0x7f0d00dc;
        public static final int dialog_button = 0x7f0d0090;
        public static final int dialog_checkbox = 0x7f0d0091;
        public static final int dialog_listview = 0x7f0d008d;
        public static final int dialog_radius_headline = 0x7f0d008e;
        public static final int dialog_radius_options = 0x7f0d008f;
        public static final int edit_text = 0x7f0d0054;
        public static final int email = 0x7f0d006f;
        public static final int email_edit = 0x7f0d0071;
        public static final int email_text = 0x7f0d0070;
        public static final int exit = 0x7f0d00e7;
        public static final int footer = 0x7f0d0094;
        public static final int footer_stub = 0x7f0d0093;
        public static final int footer_text = 0x7f0d009e;
        public static final int forward = 0x7f0d00e3;
        public static final int fragment_seperator = 0x7f0d00db;
        public static final int gallery_copyright = 0x7f0d00a5;
        public static final int grid_background = 0x7f0d0005;
        public static final int header = 0x7f0d00a2;
        public static final int headline = 0x7f0d0061;
        public static final int headline_edit = 0x7f0d0063;
        public static final int headline_text = 0x7f0d0062;
        public static final int hybrid = 0x7f0d0000;
        public static final int imageView1 = 0x7f0d0019;
        public static final int impressiongallery = 0x7f0d00a4;
        public static final int impressiongrid = 0x7f0d00a6;
        public static final int impressionview = 0x7f0d00a7;
        public static final int infodialogheader1 = 0x7f0d00a8;
        public static final int infodialogheader2 = 0x7f0d00ab;
        public static final int infodialogtext1 = 0x7f0d00a9;
        public static final int infodialogtext2 = 0x7f0d00ac;
        public static final int infodialogwebsite1 = 0x7f0d00aa;
        public static final int infodialogwebsite2 = 0x7f0d00ad;
        public static final int layout_root = 0x7f0d008b;
        public static final int listview = 0x7f0d00da;
        public static final int location = 0x7f0d0075;
        public static final int location_edit = 0x7f0d0077;
        public static final int location_edit_manuell = 0x7f0d0078;
        public static final int location_text = 0x7f0d0076;
        public static final int mailfrom = 0x7f0d004b;
        public static final int mailfrom_edit = 0x7f0d004d;
        public static final int mailfrom_text = 0x7f0d004c;
        public static final int mailto = 0x7f0d0086;
        public static final int mailto_edit = 0x7f0d0088;
        public static final int mailto_text = 0x7f0d0087;
        public static final int mandatory_info = 0x7f0d0052;
        public static final int map_layout = 0x7f0d00b6;
        public static final int maplayout = 0x7f0d00d5;
        public static final int maps_exists = 0x7f0d0081;
        public static final int maps_service = 0x7f0d00b2;
        public static final int mapview = 0x7f0d00b1;
        public static final int menu_around = 0x7f0d00ef;
        public static final int menu_detailansicht = 0x7f0d00e8;
        public static final int menu_filter = 0x7f0d00eb;
        public static final int menu_impressions = 0x7f0d00f0;
        public static final int menu_kartenansicht = 0x7f0d00ec;
        public static final int menu_language = 0x7f0d00f2;
        public static final int menu_legal = 0x7f0d00f4;
        public static final int menu_map_settings = 0x7f0d00ea;
        public static final int menu_screen_1_text = 0x7f0d00b8;
        public static final int menu_screen_2_cat = 0x7f0d00bb;
        public static final int menu_screen_2_distance = 0x7f0d00bc;
        public static final int menu_screen_2_header = 0x7f0d00ba;
        public static final int menu_screen_2_icon = 0x7f0d00b9;
        public static final int menu_screen_3_cat = 0x7f0d00be;
        public static final int menu_screen_3_distance = 0x7f0d00bf;
        public static final int menu_screen_3_header = 0x7f0d00bd;
        public static final int menu_screen_4_icon = 0x7f0d00c0;
        public static final int menu_screen_4_text = 0x7f0d00c1;
        public static final int menu_screen_detail_header = 0x7f0d00c2;
        public static final int menu_screen_detail_header_2 = 0x7f0d0058;
        public static final int menu_screen_detail_list_icon = 0x7f0d00c6;
        public static final int menu_screen_detail_list_text = 0x7f0d00c4;
        public static final int menu_screen_detail_list_text_value = 0x7f0d00c5;
        public static final int menu_screen_detail_notice_header = 0x7f0d0035;
        public static final int menu_screen_detail_notice_text = 0x7f0d0036;
        public static final int menu_screen_detail_text = 0x7f0d00c3;
        public static final int menu_screen_main_icon = 0x7f0d00c7;
        public static final int menu_screen_main_text = 0x7f0d00c8;
        public static final int menu_screen_search_cat = 0x7f0d00ca;
        public static final int menu_screen_search_distance = 0x7f0d00cb;
        public static final int menu_screen_search_header = 0x7f0d00c9;
        public static final int menu_screen_wetter_cat = 0x7f0d00cd;
        public static final int menu_screen_wetter_description = 0x7f0d00cf;
        public static final int menu_screen_wetter_icon = 0x7f0d00cc;
        public static final int menu_screen_wetter_type1 = 0x7f0d00ce;
        public static final int menu_screen_wetter_type2 = 0x7f0d00d0;
        public static final int menu_search = 0x7f0d00ee;
        public static final int menu_watchlist = 0x7f0d00f1;
        public static final int menu_zoom_to_all = 0x7f0d00e9;
        public static final int message = 0x7f0d004e;
        public static final int message_edit = 0x7f0d0050;
        public static final int message_text = 0x7f0d004f;
        public static final int messung_button = 0x7f0d00d2;
        public static final int messung_status = 0x7f0d00d1;
        public static final int my_guide_categorie = 0x7f0d0068;
        public static final int my_guide_category = 0x7f0d0067;
        public static final int myguidedelete = 0x7f0d0040;
        public static final int myguideedit = 0x7f0d003e;
        public static final int myguidesend = 0x7f0d003f;
        public static final int new_my_guide = 0x7f0d0023;
        public static final int nl_email_headline = 0x7f0d007c;
        public static final int nl_email_value = 0x7f0d007d;
        public static final int nl_name_headline = 0x7f0d007a;
        public static final int nl_name_value = 0x7f0d007b;
        public static final int nl_send = 0x7f0d007e;
        public static final int none = 0x7f0d0001;
        public static final int normal = 0x7f0d0002;
        public static final int offline_settings_copyright = 0x7f0d0085;
        public static final int offline_settings_description = 0x7f0d007f;
        public static final int offline_settings_description_switch = 0x7f0d0082;
        public static final int offline_togglebutton = 0x7f0d0083;
        public static final int offlinemap_delete = 0x7f0d0084;
        public static final int offlinemap_download_1 = 0x7f0d0080;
        public static final int openInBrowser = 0x7f0d00ed;
        public static final int phone = 0x7f0d006c;
        public static final int phone_edit = 0x7f0d006e;
        public static final int phone_text = 0x7f0d006d;
        public static final int picture_choose = 0x7f0d004a;
        public static final int picture_text = 0x7f0d0048;
        public static final int progresstext = 0x7f0d0034;
        public static final int satellite = 0x7f0d0003;
        public static final int save_my_item = 0x7f0d0079;
        public static final int scrollView1 = 0x7f0d00dd;
        public static final int search_content = 0x7f0d0089;
        public static final int send = 0x7f0d0051;
        public static final int showRadar = 0x7f0d00e5;
        public static final int showZoomBar = 0x7f0d00e6;
        public static final int slideshow = 0x7f0d0044;
        public static final int splash = 0x7f0d00d6;
        public static final int start1 = 0x7f0d0007;
        public static final int start10 = 0x7f0d0010;
        public static final int start11 = 0x7f0d0011;
        public static final int start12 = 0x7f0d0012;
        public static final int start2 = 0x7f0d0008;
        public static final int start3 = 0x7f0d0009;
        public static final int start4 = 0x7f0d000a;
        public static final int start5 = 0x7f0d000b;
        public static final int start6 = 0x7f0d000c;
        public static final int start7 = 0x7f0d000d;
        public static final int start8 = 0x7f0d000e;
        public static final int start9 = 0x7f0d000f;
        public static final int start_icon = 0x7f0d00d8;
        public static final int start_label = 0x7f0d00d9;
        public static final int startm1 = 0x7f0d0013;
        public static final int startm2 = 0x7f0d0014;
        public static final int startm3 = 0x7f0d0015;
        public static final int startm4 = 0x7f0d0016;
        public static final int startm5 = 0x7f0d0017;
        public static final int stop_reload = 0x7f0d00e4;
        public static final int tabletLayout = 0x7f0d00d7;
        public static final int terrain = 0x7f0d0004;
        public static final int text_edit = 0x7f0d0053;
        public static final int textView1 = 0x7f0d00de;
        public static final int textView2 = 0x7f0d00df;
        public static final int textViewDummy = 0x7f0d00e0;
        public static final int title = 0x7f0d00a3;
        public static final int update_wheater = 0x7f0d008a;
        public static final int website = 0x7f0d0072;
        public static final int website_edit = 0x7f0d0074;
        public static final int website_text = 0x7f0d0073;
        public static final int webview = 0x7f0d00e1;
    }
    public static final class layout {
        public static final int bak_start = 0x7f030000;
        public static final int balloon_map_overlay = 0x7f030001;
        public static final int button_list = 0x7f030002;
        public static final int component_property_search_checkfree = 0x7f030003;
        public static final int component_property_search_label = 0x7f030004;
        public static final int component_property_search_multiple_select = 0x7f030005;
        public static final int component_property_search_single_select = 0x7f030006;
        public static final int component_property_search_textfield = 0x7f030007;
        public static final int content = 0x7f030008;
        public static final int content_detail = 0x7f030009;
        public static final int content_detail_footer = 0x7f03000a;
        public static final int content_detail_header = 0x7f03000b;
        public static final int content_expandable = 0x7f03000c;
        public static final int content_feedback = 0x7f03000d;
        public static final int content_get_text = 0x7f03000e;
        public static final int content_list_detail = 0x7f03000f;
        public static final int content_list_start = 0x7f030010;
        public static final int content_main_header = 0x7f030011;
        public static final int content_main_header_ad = 0x7f030012;
        public static final int content_my_guide_new = 0x7f030013;
        public static final int content_nl = 0x7f030014;
        public static final int content_offline_settings = 0x7f030015;
        public static final int content_recommend = 0x7f030016;
        public static final int content_search_formular = 0x7f030017;
        public static final int content_wetter = 0x7f030018;
        public static final int dialog_filter = 0x7f030019;
        public static final int dialog_filter_entry = 0x7f03001a;
        public static final int empty_fragment = 0x7f03001b;
        public static final int favoriten_footer = 0x7f03001c;
        public static final int footer = 0x7f03001d;
        public static final int footer_home = 0x7f03001e;
        public static final int footer_home_all_dynamic = 0x7f03001f;
        public static final int footer_map = 0x7f030020;
        public static final int footer_map_filter = 0x7f030021;
        public static final int footer_near_me = 0x7f030022;
        public static final int footer_refresh = 0x7f030023;
        public static final int footer_sort = 0x7f030024;
        public static final int footer_text = 0x7f030025;
        public static final int header = 0x7f030026;
        public static final int hor_line = 0x7f030027;
        public static final int impression_gallery = 0x7f030028;
        public static final int impression_gallery_item = 0x7f030029;
        public static final int impression_grid_item = 0x7f03002a;
        public static final int impression_main = 0x7f03002b;
        public static final int impression_view = 0x7f03002c;
        public static final int info_dialog = 0x7f03002d;
        public static final int main = 0x7f03002e;
        public static final int main_detail = 0x7f03002f;
        public static final int main_dialog = 0x7f030030;
        public static final int main_dialog_fragment = 0x7f030031;
        public static final int main_expandable = 0x7f030032;
        public static final int main_feedback = 0x7f030033;
        public static final int main_get_text = 0x7f030034;
        public static final int main_list_detail = 0x7f030035;
        public static final int main_menu_screen_online = 0x7f030036;
        public static final int main_new_my_guide = 0x7f030037;
        public static final int main_nl = 0x7f030038;
        public static final int main_offline_settings = 0x7f030039;
        public static final int main_recommend = 0x7f03003a;
        public static final int main_search_formular = 0x7f03003b;
        public static final int main_wetter = 0x7f03003c;
        public static final int map_main = 0x7f03003d;
        public static final int map_main_off = 0x7f03003e;
        public static final int menu_screen_1 = 0x7f03003f;
        public static final int menu_screen_1_expgroup = 0x7f030040;
        public static final int menu_screen_2 = 0x7f030041;
        public static final int menu_screen_3 = 0x7f030042;
        public static final int menu_screen_4 = 0x7f030043;
        public static final int menu_screen_detail = 0x7f030044;
        public static final int menu_screen_detail_list = 0x7f030045;
        public static final int menu_screen_detail_list_icon = 0x7f030046;
        public static final int menu_screen_detail_list_line = 0x7f030047;
        public static final int menu_screen_main = 0x7f030048;
        public static final int menu_screen_search = 0x7f030049;
        public static final int menu_screen_wetter = 0x7f03004a;
        public static final int messung_main_off = 0x7f03004b;
        public static final int poi_map = 0x7f03004c;
        public static final int setlocation_main = 0x7f03004d;
        public static final int setlocation_main_off = 0x7f03004e;
        public static final int splash = 0x7f03004f;
        public static final int start_entry = 0x7f030051;
        public static final int start_entry_divider_bottom = 0x7f030052;
        public static final int start_entry_divider_top = 0x7f030053;
        public static final int start_menu_entry = 0x7f030054;
        public static final int start_menu_entry_divider = 0x7f030055;
        public static final int tabletsplitview = 0x7f030056;
        public static final int travelmenufragmentdescription = 0x7f030057;
        public static final int travelmenufragmentdummy = 0x7f030058;
        public static final int web_view_dialog = 0x7f030059;
        public static final int web_view_fragment = 0x7f03005a;
    }
    public static final class menu {
        public static final int ar_menu = 0x7f0c0000;
        public static final int menu_around = 0x7f0c0001;
        public static final int menu_description = 0x7f0c0002;
        public static final int menu_detail = 0x7f0c0003;
        public static final int menu_mapfragment = 0x7f0c0004;
        public static final int menu_poi_map = 0x7f0c0005;
        public static final int menu_web = 0x7f0c0006;
        public static final int start = 0x7f0c0007;
    }
    public static final class raw {
        public static final int about_giata = 0x7f060000;
        public static final int about_wellatix = 0x7f060001;
        public static final int author = 0x7f060002;
        public static final int images = 0x7f06003b;
        public static final int impressum = 0x7f06004c;
        public static final int lage = 0x7f06004d;
        public static final int main = 0x7f06004e;
        public static final int main_menu_travel = 0x7f06004f;
        public static final int main_menu_travel_tablet = 0x7f060050;
        public static final int myguide = 0x7f06005b;
        public static final int offlinemap = 0x7f06005c;
        public static final int route_tracks = 0x7f06005d;
        public static final int tabbar_menu = 0x7f06005e;
        public static final int tabbar_menu_tablet = 0x7f06005f;
        public static final int termsofuse = 0x7f060060;
    }
    public static final class string {
        public static final int app_description = 0x7f08001b;
        public static final int app_name = 0x7f08001a;
        public static final int ar_gps_off = 0x7f08009f;
        public static final int ar_info = 0x7f08009e;
        public static final int ar_no_gps_signal = 0x7f0800a0;
        public static final int ar_no_pois = 0x7f0800a1;
        public static final int ar_radar_off = 0x7f0800a2;
        public static final int ar_radar_on = 0x7f0800a3;
        public static final int ar_zoom_off = 0x7f0800a4;
        public static final int ar_zoom_on = 0x7f0800a5;
        public static final int auth_client_needs_enabling_title = 0x7f080014;
        public static final int auth_client_needs_installation_title = 0x7f080015;
        public static final int auth_client_needs_update_title = 0x7f080016;
        public static final int auth_client_play_services_err_notification_msg = 0x7f080017;
        public static final int auth_client_requested_by_msg = 0x7f080018;
        public static final int auth_client_using_bad_version_title = 0x7f080013;
        public static final int authorities = 0x7f080053;
        public static final int common_google_play_services_enable_button = 0x7f080006;
        public static final int common_google_play_services_enable_text = 0x7f080005;
        public static final int common_google_play_services_enable_title = 0x7f080004;
        public static final int common_google_play_services_install_button = 0x7f080003;
        public static final int common_google_play_services_install_text_phone = 0x7f080001;
        public static final int common_google_play_services_install_text_tablet = 0x7f080002;
        public static final int common_google_play_services_install_title = 0x7f080000;
        public static final int common_google_play_services_invalid_account_text = 0x7f08000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f08000b;
        public static final int common_google_play_services_network_error_text = 0x7f08000a;
        public static final int common_google_play_services_network_error_title = 0x7f080009;
        public static final int common_google_play_services_unknown_issue = 0x7f08000d;
        public static final int common_google_play_services_unsupported_text = 0x7f08000f;
        public static final int common_google_play_services_unsupported_title = 0x7f08000e;
        public static final int common_google_play_services_update_button = 0x7f080010;
        public static final int common_google_play_services_update_text = 0x7f080008;
        public static final int common_google_play_services_update_title = 0x7f080007;
        public static final int common_signin_button_text = 0x7f080011;
        public static final int common_signin_button_text_long = 0x7f080012;
        public static final int confirm = 0x7f08006d;
        public static final int contact = 0x7f080070;
        public static final int contact_edit = 0x7f080071;
        public static final int content_date_none = 0x7f08005c;
        public static final int content_none = 0x7f08005b;
        public static final int d_foot_addtowatchlist = 0x7f08003a;
        public static final int d_foot_bookingwebsite = 0x7f080038;
        public static final int d_foot_calendar = 0x7f08008d;
        public static final int d_foot_email = 0x7f080035;
        public static final int d_foot_my_guide_edit = 0x7f080085;
        public static final int d_foot_navigation = 0x7f080036;
        public static final int d_foot_notice = 0x7f08008c;
        public static final int d_foot_phone = 0x7f080034;
        public static final int d_foot_phone_block = 0x7f080033;
        public static final int d_foot_videolink = 0x7f080039;
        public static final int d_foot_website = 0x7f080037;
        public static final int d_head_businesshours = 0x7f080031;
        public static final int d_head_contact = 0x7f080030;
        public static final int d_head_price = 0x7f080032;
        public static final int delete_my_item = 0x7f08007a;
        public static final int delete_my_item_confirm = 0x7f08007b;
        public static final int description = 0x7f08006e;
        public static final int description_edit = 0x7f08006f;
        public static final int detailansicht = 0x7f0800c8;
        public static final int detaildummy = 0x7f0800cb;
        public static final int dialog_discard = 0x7f080060;
        public static final int dialog_discard_message = 0x7f08005f;
        public static final int dialog_filter_done = 0x7f080056;
        public static final int dialog_filter_radius = 0x7f080057;
        public static final int dialog_filter_radius_no = 0x7f080059;
        public static final int dialog_filter_radius_none = 0x7f08005a;
        public static final int dialog_filter_radius_prompt = 0x7f080058;
        public static final int dialog_no = 0x7f080062;
        public static final int dialog_yes = 0x7f080061;
        public static final int email = 0x7f080074;
        public static final int email_edit = 0x7f080075;
        public static final int enable_google_analytics = 0x7f08001d;
        public static final int error_location_occurred = 0x7f080064;
        public static final int error_occurred = 0x7f080063;
        public static final int feedback = 0x7f08009c;
        public static final int filter = 0x7f080055;
        public static final int ga_trackingId = 0x7f080019;
        public static final int headline = 0x7f08006b;
        public static final int headline_edit = 0x7f08006c;
        public static final int hide_title = 0x7f0800be;
        public static final int impressions_more = 0x7f08005e;
        public static final int info_title = 0x7f08004f;
        public static final int internet_problem = 0x7f080052;
        public static final int kartenansicht = 0x7f0800c9;
        public static final int location_accuracy = 0x7f080050;
        public static final int m_desc_about = 0x7f08002d;
        public static final int m_desc_around = 0x7f080025;
        public static final int m_desc_home = 0x7f08001f;
        public static final int m_desc_impressions = 0x7f080027;
        public static final int m_desc_language = 0x7f080029;
        public static final int m_desc_legal = 0x7f08002b;
        public static final int m_desc_location = 0x7f08002a;
        public static final int m_desc_maps = 0x7f080024;
        public static final int m_desc_mylocation = 0x7f080022;
        public static final int m_desc_poilocation = 0x7f080021;
        public static final int m_desc_refresh = 0x7f080020;
        public static final int m_desc_termsofuse = 0x7f08002c;
        public static final int m_desc_textbigger = 0x7f08002f;
        public static final int m_desc_textsmaller = 0x7f08002e;
        public static final int m_desc_wellatix = 0x7f080023;
        public static final int m_desc_watchlist = 0x7f080028;
        public static final int m_desc_weather = 0x7f080026;
        public static final int mailfrom = 0x7f08008f;
        public static final int mailfrom_edit = 0x7f080090;
        public static final int mailto = 0x7f080091;
        public static final int mailto_edit = 0x7f080092;
        public static final int main_menu_list_type = 0x7f0800bd;
        public static final int map_dir = 0x7f0800c1;
        public static final int map_type = 0x7f0800bf;
        public static final int map_type_offline = 0x7f0800c0;
        public static final int maptour = 0x7f0800ca;
        public static final int max_show_Around = 0x7f080054;
        public static final int menu_list_sort = 0x7f0800d1;
        public static final int message = 0x7f080093;
        public static final int message_edit = 0x7f080094;
        public static final int message_recommend_default = 0x7f080095;
        public static final int messung_calculate = 0x7f0800bb;
        public static final int messung_end_description = 0x7f0800b9;
        public static final int messung_headline = 0x7f0800b4;
        public static final int messung_new = 0x7f0800b7;
        public static final int messung_next = 0x7f0800b6;
        public static final int messung_result = 0x7f0800ba;
        public static final int messung_start = 0x7f0800b5;
        public static final int messung_start_description = 0x7f0800b8;
        public static final int my_guide_cat = 0x7f08007c;
        public static final int my_guide_categories_array_prompt = 0x7f0800bc;
        public static final int my_guide_category = 0x7f08007d;
        public static final int my_guide_location = 0x7f08007e;
        public static final int my_guide_location_current = 0x7f080083;
        public static final int my_guide_location_set = 0x7f08007f;
        public static final int my_guide_location_set_manuell = 0x7f080080;
        public static final int my_guide_location_set_manuell_cancel_button = 0x7f080081;
        public static final int my_guide_location_set_manuell_confirm_button = 0x7f080082;
        public static final int my_guide_location_set_ok = 0x7f080084;
        public static final int my_guide_send_cancel_button = 0x7f080088;
        public static final int my_guide_send_email_error = 0x7f08008a;
        public static final int my_guide_send_ok = 0x7f080086;
        public static final int my_guide_send_ok_button = 0x7f080087;
        public static final int my_guide_send_ok_email = 0x7f080089;
        public static final int my_guide_title = 0x7f080065;
        public static final int new_my_guide = 0x7f080066;
        public static final int new_picture = 0x7f080068;
        public static final int nl_email = 0x7f0800cd;
        public static final int nl_email_hint = 0x7f0800cf;
        public static final int nl_name = 0x7f0800ce;
        public static final int nl_name_hint = 0x7f0800d0;
        public static final int notice = 0x7f08008b;
        public static final int offlinemaps_active = 0x7f0800af;
        public static final int offlinemaps_copyright = 0x7f0800ab;
        public static final int offlinemaps_delete_map = 0x7f0800b1;
        public static final int offlinemaps_delete_map_confirm = 0x7f0800b2;
        public static final int offlinemaps_description = 0x7f0800a9;
        public static final int offlinemaps_description_switch = 0x7f0800aa;
        public static final int offlinemaps_download = 0x7f0800a7;
        public static final int offlinemaps_download_cancel = 0x7f0800a8;
        public static final int offlinemaps_headline = 0x7f0800a6;
        public static final int offlinemaps_inactive = 0x7f0800b0;
        public static final int offlinemaps_invalid = 0x7f0800b3;
        public static final int offlinemaps_loaded = 0x7f0800ac;
        public static final int offlinemaps_use_offline = 0x7f0800ad;
        public static final int offlinemaps_use_online = 0x7f0800ae;
        public static final int openInBrowser = 0x7f0800cc;
        public static final int p_data_extract = 0x7f08003e;
        public static final int p_data_import = 0x7f08003f;
        public static final int p_data_load = 0x7f08003d;
        public static final int p_data_search = 0x7f08003b;
        public static final int p_data_update = 0x7f08003c;
        public static final int phone = 0x7f080072;
        public static final int phone_edit = 0x7f080073;
        public static final int picture = 0x7f080067;
        public static final int recommend = 0x7f08008e;
        public static final int run_in_tabletmode = 0x7f08001e;
        public static final int save_my_item = 0x7f080078;
        public static final int search_formular_arrival = 0x7f0800c6;
        public static final int search_formular_checkfree_only_free = 0x7f0800c4;
        public static final int search_formular_departure = 0x7f0800c5;
        public static final int search_formular_nights = 0x7f0800c7;
        public static final int search_formular_select = 0x7f0800c2;
        public static final int search_formular_select_no = 0x7f0800c3;
        public static final int search_hint = 0x7f080042;
        public static final int search_label = 0x7f080040;
        public static final int search_menu = 0x7f080043;
        public static final int search_notfound = 0x7f080044;
        public static final int search_properties_results = 0x7f080047;
        public static final int search_results = 0x7f080046;
        public static final int search_start_label = 0x7f080041;
        public static final int search_toomany = 0x7f080045;
        public static final int select_picture = 0x7f080069;
        public static final int send = 0x7f080096;
        public static final int send_email_feedback_text = 0x7f08009d;
        public static final int send_email_from_error = 0x7f08009a;
        public static final int send_email_mandatory = 0x7f080097;
        public static final int send_email_mandatory_error = 0x7f080098;
        public static final int send_email_ok = 0x7f080099;
        public static final int send_email_to_error = 0x7f08009b;
        public static final int send_my_item = 0x7f080079;
        public static final int take_picture = 0x7f08006a;
        public static final int update_wheater = 0x7f080051;
        public static final int use_favorites = 0x7f08001c;
        public static final int watchlist_adddone = 0x7f080049;
        public static final int watchlist_cancel = 0x7f08004c;
        public static final int watchlist_clear = 0x7f08004a;
        public static final int watchlist_del = 0x7f08004b;
        public static final int watchlist_edit = 0x7f08004e;
        public static final int watchlist_none = 0x7f080048;
        public static final int watchlist_remove = 0x7f08004d;
        public static final int website = 0x7f080076;
        public static final int website_edit = 0x7f080077;
        public static final int webview_download = 0x7f08005d;
    }
    public static final class style {
        public static final int ButtonStripLeft = 0x7f0b0001;
        public static final int ButtonStripMiddle = 0x7f0b0002;
        public static final int ButtonStripRight = 0x7f0b0003;
        public static final int OwnDialogTheme = 0x7f0b0006;
        public static final int Theme_TDGTheme = 0x7f0b0004;
        public static final int button_style = 0x7f0b0000;
        public static final int tm_button_style = 0x7f0b0005;
    }
    public static final class styleable {
        /** Attributes that can be used with a Map.
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.wellatix.android.guide.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.wellatix.android.guide:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
    public static final class xml {
        public static final int searchable = 0x7f050000;
    }
}
