package com.eldero.android.base.platform.activity;

public final class R {
    public static final class color {
        public static final int normal_gray_pressed_white = 2131099668;
        public static final int possible_result_points = 2131099650;
        public static final int result_view = 2131099648;
        public static final int viewfinder_mask = 2131099649;
    }

    public static final class drawable {
        public static final int auth_follow_bg = 2130837509;
        public static final int auth_follow_cb_chd = 2130837510;
        public static final int auth_follow_cb_unc = 2130837511;
        public static final int auth_title_back = 2130837512;
        public static final int backbtn_checked = 2130837514;
        public static final int backpic = 2130837516;
        public static final int backpic_checked = 2130837517;
        public static final int btn_back_nor = 2130837526;
        public static final int btn_back_pre = 2130837527;
        public static final int btn_cancel_back = 2130837528;
        public static final int downloadbtn_checked = 2130837544;
        public static final int downloadpic = 2130837545;
        public static final int downloadpic_checked = 2130837546;
        public static final int edittext_back = 2130837547;
        public static final int gray_point = 2130837556;
        public static final int ic_launcher = 2130837559;
        public static final int img_cancel = 2130837561;
        public static final int layout_onclick = 2130837571;
        public static final int logo_douban = 2130837582;
        public static final int logo_dropbox = 2130837583;
        public static final int logo_email = 2130837584;
        public static final int logo_evernote = 2130837585;
        public static final int logo_facebook = 2130837586;
        public static final int logo_flickr = 2130837587;
        public static final int logo_foursquare = 2130837588;
        public static final int logo_googleplus = 2130837589;
        public static final int logo_instagram = 2130837590;
        public static final int logo_kaixin = 2130837591;
        public static final int logo_laiwang = 2130837592;
        public static final int logo_linkedin = 2130837593;
        public static final int logo_mingdao = 2130837594;
        public static final int logo_neteasemicroblog = 2130837595;
        public static final int logo_pinterest = 2130837596;
        public static final int logo_qq = 2130837597;
        public static final int logo_qzone = 2130837598;
        public static final int logo_renren = 2130837599;
        public static final int logo_shortmessage = 2130837600;
        public static final int logo_sinaweibo = 2130837601;
        public static final int logo_sohumicroblog = 2130837602;
        public static final int logo_sohusuishenkan = 2130837603;
        public static final int logo_tencentweibo = 2130837604;
        public static final int logo_tumblr = 2130837605;
        public static final int logo_twitter = 2130837606;
        public static final int logo_vkontakte = 2130837607;
        public static final int logo_wechat = 2130837608;
        public static final int logo_wechatfavorite = 2130837609;
        public static final int logo_wechatmoments = 2130837610;
        public static final int logo_yixin = 2130837611;
        public static final int logo_yixinmoments = 2130837612;
        public static final int logo_youdao = 2130837613;
        public static final int mm_title_back_btn = 2130837614;
        public static final int mm_title_back_focused = 2130837615;
        public static final int mm_title_back_normal = 2130837616;
        public static final int mm_title_back_pressed = 2130837617;
        public static final int mm_title_btn_focused = 2130837618;
        public static final int mm_title_btn_menu_normal = 2130837619;
        public static final int mm_title_btn_normal = 2130837620;
        public static final int mm_title_btn_pressed = 2130837621;
        public static final int mm_title_right_btn = 2130837622;
        public static final int mmtitle_bg_alpha = 2130837623;
        public static final int pic = 2130837627;
        public static final int pic_browser_bg = 2130837628;
        public static final int pin = 2130837629;
        public static final int progress_black = 2130837630;
        public static final int qrcode_scan_line = 2130837633;
        public static final int refresh_black = 2130837636;
        public static final int share_tb_back = 2130837654;
        public static final int share_vp_back = 2130837655;
        public static final int sharebtn_checked = 2130837656;
        public static final int sharepic = 2130837657;
        public static final int sharepic_checked = 2130837658;
        public static final int ssdk_auth_title_back = 2130837664;
        public static final int ssdk_back_arr = 2130837665;
        public static final int ssdk_incentive_logo = 2130837666;
        public static final int ssdk_logo = 2130837667;
        public static final int ssdk_title_div = 2130837668;
        public static final int title_back = 2130837693;
        public static final int title_shadow = 2130837694;
        public static final int white_point = 2130837697;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int all_bottom_height = 2131165187;
        public static final int all_subtext_size = 2131165193;
        public static final int all_title_size = 2131165192;
        public static final int all_top_height = 2131165186;
        public static final int all_toptitle_size = 2131165191;
        public static final int general_text_size = 2131165194;
        public static final int list_item_margin = 2131165189;
        public static final int list_margin = 2131165190;
        public static final int setting_item_height = 2131165188;
    }

    public static final class id {
        public static final int about_version_code = 2131034131;
        public static final int action_settings = 2131034255;
        public static final int auto_focus = 2131034117;
        public static final int back_iv = 2131034213;
        public static final int button_back = 2131034140;
        public static final int button_function = 2131034142;
        public static final int decode = 2131034118;
        public static final int decode_failed = 2131034119;
        public static final int decode_succeeded = 2131034120;
        public static final int down_iv = 2131034214;
        public static final int encode_failed = 2131034121;
        public static final int encode_succeeded = 2131034122;
        public static final int fram = 2131034216;
        public static final int gridview = 2131034129;
        public static final int imag = 2131034217;
        public static final int include1 = 2131034138;
        public static final int launch_product_query = 2131034123;
        public static final int layout = 2131034250;
        public static final int pic_progressbarloading = 2131034218;
        public static final int pic_toptext = 2131034211;
        public static final int pic_viewPager = 2131034210;
        public static final int picbuttom = 2131034212;
        public static final int preview_view = 2131034136;
        public static final int quit = 2131034124;
        public static final int restart_preview = 2131034125;
        public static final int return_scan_result = 2131034126;
        public static final int search_book_contents_failed = 2131034127;
        public static final int search_book_contents_succeeded = 2131034128;
        public static final int share = 2131034139;
        public static final int share_iv = 2131034215;
        public static final int split = 2131034132;
        public static final int textview_title = 2131034141;
        public static final int viewfinder_view = 2131034137;
        public static final int webview = 2131034130;
    }

    public static final class layout {
        public static final int activity_capture = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int activity_title = 2130903043;
        public static final int pic_browser = 2130903061;
        public static final int pic_item = 2130903062;
        public static final int streetview = 2130903074;
    }

    public static final class menu {
        public static final int main = 2131427328;
    }

    public static final class raw {
        public static final int beep = 2130968576;
        public static final int realm_properties = 2130968577;
    }

    public static final class string {
        public static final int QR_error = 2131230789;
        public static final int action_settings = 2131230782;
        public static final int app_downloading = 2131230778;
        public static final int app_name = 2131230781;
        public static final int cancel = 2131230720;
        public static final int douban = 2131230758;
        public static final int download_faield = 2131230777;
        public static final int dropbox = 2131230768;
        public static final int email = 2131230753;
        public static final int evernote = 2131230760;
        public static final int facebook = 2131230749;
        public static final int failed_to_start_incentive_page = 2131230776;
        public static final int finish = 2131230721;
        public static final int flickr = 2131230766;
        public static final int foursquare = 2131230763;
        public static final int google_plus_client_inavailable = 2131230738;
        public static final int googleplus = 2131230762;
        public static final int hello_world = 2131230783;
        public static final int incentive_title = 2131230775;
        public static final int instagram = 2131230770;
        public static final int instagram_client_inavailable = 2131230741;
        public static final int kaixin = 2131230752;
        public static final int linkedin = 2131230761;
        public static final int list_friends = 2131230729;
        public static final int mingdao = 2131230773;
        public static final int mingdao_share_content = 2131230779;
        public static final int multi_share = 2131230725;
        public static final int neteasemicroblog = 2131230757;
        public static final int pinterest = 2131230765;
        public static final int pinterest_client_inavailable = 2131230740;
        public static final int pull_to_refresh = 2131230731;
        public static final int qq = 2131230764;
        public static final int qq_client_inavailable = 2131230739;
        public static final int quit_applcation = 2131230785;
        public static final int qzone = 2131230745;
        public static final int refreshing = 2131230733;
        public static final int release_to_refresh = 2131230732;
        public static final int renren = 2131230751;
        public static final int scan_text = 2131230784;
        public static final int select_one_plat_at_least = 2131230728;
        public static final int share = 2131230724;
        public static final int share_canceled = 2131230727;
        public static final int share_comment = 2131230788;
        public static final int share_completed = 2131230726;
        public static final int share_failed = 2131230730;
        public static final int share_text = 2131230787;
        public static final int share_title = 2131230786;
        public static final int share_to = 2131230723;
        public static final int share_to_mingdao = 2131230780;
        public static final int share_to_qzone = 2131230774;
        public static final int sharing = 2131230722;
        public static final int shortmessage = 2131230754;
        public static final int sinaweibo = 2131230743;
        public static final int sohumicroblog = 2131230755;
        public static final int sohusuishenkan = 2131230756;
        public static final int tencentweibo = 2131230744;
        public static final int tumblr = 2131230767;
        public static final int twitter = 2131230750;
        public static final int vkontakte = 2131230769;
        public static final int website = 2131230735;
        public static final int wechat = 2131230746;
        public static final int wechat_client_inavailable = 2131230737;
        public static final int wechatfavorite = 2131230748;
        public static final int wechatmoments = 2131230747;
        public static final int weibo_oauth_regiseter = 2131230734;
        public static final int weibo_upload_content = 2131230736;
        public static final int yixin = 2131230771;
        public static final int yixin_client_inavailable = 2131230742;
        public static final int yixinmoments = 2131230772;
        public static final int youdao = 2131230759;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
