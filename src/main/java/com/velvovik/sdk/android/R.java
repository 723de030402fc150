package com.velvovik.sdk.android;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int bannerSize = 2130968687;

        private attr() {
        }
    }

    public static final class string {
        public static final int cas_ad_close_btn = 2131951737;
        public static final int cas_ad_open_btn = 2131951738;
        public static final int cas_consent_accept = 2131951739;
        public static final int cas_consent_agree_title = 2131951740;
        public static final int cas_consent_decline = 2131951741;
        public static final int cas_consent_decline_description = 2131951742;
        public static final int cas_consent_do_not_sell = 2131951743;
        public static final int cas_consent_headline = 2131951744;

        private string() {
        }
    }

    public static final class styleable {
        public static final int CASBannerView_bannerSize = 0;
        public static final int[] CASBannerView = {2130968687};

        private styleable() {
        }
    }

    public static final class layout {
        public static final int cas_consent_layout = 2131558606;
        public static final int cas_design_bottom_sheet_dialog = 2131558607;
        public static final int cas_ip_activity = 2131558611;
        public static final int cas_ip_fragment_main = 2131558612;
        public static final int cas_native_ad_banner_view = 2131558613;
        public static final int cas_native_ad_info_line = 2131558614;
        public static final int cas_native_ad_mrec_view = 2131558615;
        public static final int cas_native_ad_small_view = 2131558616;
        public static final int cas_powered_mark = 2131558617;
        public static final int csa_last_page_ad_activity = 2131558622;

        private layout() {
        }
    }

    public static final class id {
        public static final int Adaptive = 2131361793;
        public static final int Leaderboard728x90 = 2131361799;
        public static final int MediumRectangle300x250 = 2131361802;
        public static final int SmartBanner = 2131361811;
        public static final int Standard320x50 = 2131361812;
        public static final int cas_consent_accept = 2131362031;
        public static final int cas_consent_agrees = 2131362032;
        public static final int cas_consent_body = 2131362033;
        public static final int cas_consent_decline = 2131362034;
        public static final int cas_consent_logo = 2131362035;
        public static final int cas_container = 2131362036;
        public static final int cas_ip_back = 2131362038;
        public static final int cas_ip_background = 2131362039;
        public static final int cas_ip_check_integrated = 2131362040;
        public static final int cas_ip_close = 2131362041;
        public static final int cas_ip_container_header = 2131362042;
        public static final int cas_ip_content = 2131362043;
        public static final int cas_ip_displaying_test_ad = 2131362044;
        public static final int cas_ip_logo = 2131362045;
        public static final int cas_ip_main_title = 2131362046;
        public static final int cas_ip_nice_job = 2131362047;
        public static final int cas_ip_root = 2131362048;
        public static final int cas_native_ad_badge = 2131362049;
        public static final int cas_native_ad_choices = 2131362050;
        public static final int cas_native_advertiser = 2131362051;
        public static final int cas_native_body = 2131362052;
        public static final int cas_native_body_divider = 2131362053;
        public static final int cas_native_cancel = 2131362054;
        public static final int cas_native_cta = 2131362055;
        public static final int cas_native_headline = 2131362056;
        public static final int cas_native_icon = 2131362057;
        public static final int cas_native_icon_and_text_layout = 2131362058;
        public static final int cas_native_media_content = 2131362059;
        public static final int cas_native_price = 2131362060;
        public static final int cas_native_rating = 2131362061;
        public static final int cas_native_reviews = 2131362062;
        public static final int cas_native_store = 2131362063;
        public static final int container = 2131362093;
        public static final int coordinator = 2131362101;
        public static final int touch_outside = 2131363140;

        private id() {
        }
    }

    public static final class raw {
        public static final int cas_keep = 2131886081;

        private raw() {
        }
    }

    public static final class drawable {
        public static final int cas_bg_panel = 2131231076;
        public static final int cas_file = 2131231082;
        public static final int cas_heart = 2131231083;
        public static final int cas_ip_bg_blue_gradient = 2131231084;
        public static final int cas_ip_bg_card = 2131231085;
        public static final int cas_ip_cat = 2131231086;
        public static final int cas_ip_config = 2131231087;
        public static final int cas_ip_config_pause = 2131231088;
        public static final int cas_ip_ic_arrow_back = 2131231089;
        public static final int cas_ip_ic_arrow_right = 2131231090;
        public static final int cas_ip_ic_circle_close = 2131231091;
        public static final int cas_ip_ic_circle_green_check = 2131231092;
        public static final int cas_ip_ic_circle_orange_alert = 2131231093;
        public static final int cas_ip_ic_circle_red_error = 2131231094;
        public static final int cas_ip_ic_click = 2131231095;
        public static final int cas_logo_short = 2131231096;
        public static final int cas_megaphone = 2131231097;
        public static final int cas_protection_data = 2131231098;
        public static final int cas_rounded_button = 2131231099;
        public static final int cas_rounded_button_black = 2131231100;
        public static final int cas_rounded_text_view_border = 2131231101;

        private drawable() {
        }
    }

    public static final class style {
        public static final int VelvoVikDivider = 2132017449;
        public static final int com_velvovik_Borderless = 2132018378;
        public static final int com_velvovik_ButtonBar = 2132018379;
        public static final int com_velvovik_Dialog = 2132018380;
        public static final int com_velvovik_DialogWindowTitle = 2132018381;
        public static final int com_velvovik_DialogWindowTitleBackground = 2132018382;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView = 2132018383;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView_Title = 2132018384;

        private style() {
        }
    }
}
