package com.zalrarex.dinomods;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int com_google_android_gms_fonts_certs = 0x7f030000;

    public static final int com_google_android_gms_fonts_certs_dev = 0x7f030001;

    public static final int com_google_android_gms_fonts_certs_prod = 0x7f030002;

    public static final int preloaded_fonts = 0x7f030004;
  }

  public static final class color {
    private color() {}

    public static final int album_title = 0x7f060021;

    public static final int altNative = 0x7f060022;

    public static final int btn_background = 0x7f060050;

    public static final int btn_text_color = 0x7f060051;

    public static final int cardText = 0x7f060055;

    public static final int colorAccent = 0x7f06005a;

    public static final int colorPrimary = 0x7f06005b;

    public static final int colorPrimaryDark = 0x7f06005c;

    public static final int colorPrimaryDarkSplash = 0x7f06005d;

    public static final int colorPrimarySplash = 0x7f06005e;

    public static final int gray_btn_background = 0x7f0600b4;

    public static final int gray_btn_text_color = 0x7f0600b7;

    public static final int inactive_btn = 0x7f0600d6;

    public static final int native_background = 0x7f0603a6;

    public static final int native_btn = 0x7f0603a7;

    public static final int splashDots = 0x7f0603bb;

    public static final int viewBg = 0x7f0603d6;

    public static final int white = 0x7f0603d8;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f070052;

    public static final int activity_vertical_margin = 0x7f070054;

    public static final int album_cover_height = 0x7f070061;

    public static final int album_desc_padding = 0x7f070062;

    public static final int album_description = 0x7f070063;

    public static final int album_title = 0x7f070064;

    public static final int album_title_padding = 0x7f070065;

    public static final int backdrop_subtitle = 0x7f070070;

    public static final int backdrop_title = 0x7f070071;

    public static final int card_album_radius = 0x7f070077;

    public static final int detail_backdrop_height = 0x7f0700c8;

    public static final int fab_margin = 0x7f07012f;

    public static final int ic_album_overflow_height = 0x7f070164;

    public static final int ic_album_overflow_margin_top = 0x7f070165;

    public static final int ic_album_overflow_width = 0x7f070166;

    public static final int item_offset = 0x7f070168;

    public static final int main_backdrop_height = 0x7f0702d6;

    public static final int songs_count = 0x7f07045e;

    public static final int songs_count_padding_bottom = 0x7f07045f;
  }

  public static final class drawable {
    private drawable() {}

    public static final int annotation_dots_svgrepo_com = 0x7f080088;

    public static final int apps_full = 0x7f0800bd;

    public static final int apps_nav = 0x7f0800be;

    public static final int apps_sharp_svgrepo_com = 0x7f0800bf;

    public static final int apps_svgrepo_com = 0x7f0800c0;

    public static final int architecture_building_home_svgrepo_com = 0x7f0800c1;

    public static final int arrow_down_circle_svgrepo_com = 0x7f0800c2;

    public static final int back = 0x7f0800c5;

    public static final int bg_splash_gradient = 0x7f0800c6;

    public static final int border = 0x7f080153;

    public static final int btn_alt = 0x7f080154;

    public static final int btn_border = 0x7f080155;

    public static final int btn_border_gray = 0x7f080156;

    public static final int btn_border_inactive = 0x7f080157;

    public static final int btn_border_native = 0x7f080158;

    public static final int btn_border_white = 0x7f080159;

    public static final int button = 0x7f080162;

    public static final int circle = 0x7f080188;

    public static final int circle_logo = 0x7f080189;

    public static final int close_error_svgrepo_com = 0x7f08018a;

    public static final int close_svgrepo_com = 0x7f08018b;

    public static final int cross_close_svgrepo_com = 0x7f08019f;

    public static final int dialog_button = 0x7f0801b1;

    public static final int done = 0x7f0801b6;

    public static final int email_svgrepo_com = 0x7f0801b7;

    public static final int empty_tall_divider = 0x7f0801b8;

    public static final int ere = 0x7f0801b9;

    public static final int game_minecraft_icon = 0x7f08020e;

    public static final int help_svgrepo_com = 0x7f080212;

    public static final int help_svgrepo_com__4_ = 0x7f080213;

    public static final int home_house_homepage_2_svgrepo_com__1_ = 0x7f080214;

    public static final int ic_download = 0x7f080235;

    public static final int ic_download_svgrepo_com = 0x7f080236;

    public static final int ic_envelope_svgrepo_com = 0x7f080237;

    public static final int ic_eye = 0x7f080238;

    public static final int ic_eye_svgrepo_com__2_ = 0x7f080239;

    public static final int ic_information_in_circular_button_svgrepo_com = 0x7f08023a;

    public static final int ic_launcher_background = 0x7f08023c;

    public static final int ic_launcher_foreground = 0x7f08023d;

    public static final int ic_share_svgrepo_com = 0x7f080247;

    public static final int ic_star = 0x7f080248;

    public static final int ic_star_favorite_svgrepo_com = 0x7f080249;

    public static final int ic_star_svgrepo_com__1_ = 0x7f08024a;

    public static final int ic_views = 0x7f08024c;

    public static final int iconl = 0x7f08024d;

    public static final int icons8_minecraft_logo_512 = 0x7f08024e;

    public static final int launch_icon = 0x7f08025a;

    public static final int logo = 0x7f08025b;

    public static final int logo_minecraft_icon = 0x7f08025c;

    public static final int map_shape = 0x7f080268;

    public static final int native_border = 0x7f080391;

    public static final int nav_menu_selector = 0x7f080392;

    public static final int nav_menu_text = 0x7f080393;

    public static final int play = 0x7f0803a7;

    public static final int plus = 0x7f0803a8;

    public static final int popup_border = 0x7f0803a9;

    public static final int popup_corners = 0x7f0803aa;

    public static final int share = 0x7f0803b0;

    public static final int slider_border = 0x7f0803b2;

    public static final int sort = 0x7f0803b3;

    public static final int spinner = 0x7f0803b4;

    public static final int splash_logo = 0x7f0803b5;

    public static final int splashico = 0x7f0803b6;

    public static final int squared_speech_balloon_with_three_dots_svgrepo_com = 0x7f0803b7;

    public static final int star = 0x7f0803b8;

    public static final int text_shape = 0x7f0803bc;

    public static final int three_dots_menu_svgrepo_com = 0x7f0803bd;

    public static final int three_dots_punctuation_sign_svgrepo_com = 0x7f0803be;

    public static final int toggle_bt = 0x7f0803c0;

    public static final int view = 0x7f08041f;

    public static final int views = 0x7f080420;
  }

  public static final class font {
    private font() {}

    public static final int akrobat = 0x7f090000;

    public static final int alfa_slab_one = 0x7f090001;

    public static final int baloo = 0x7f090002;

    public static final int bebas = 0x7f090003;

    public static final int bebasbook = 0x7f090004;

    public static final int bravorg = 0x7f090005;

    public static final int bravosc = 0x7f090006;

    public static final int bravosct = 0x7f090007;

    public static final int docker = 0x7f090008;

    public static final int exo_2_medium = 0x7f090009;

    public static final int fonta = 0x7f09000a;

    public static final int igra = 0x7f09000b;

    public static final int kelson = 0x7f09000d;

    public static final int montserrat = 0x7f090017;

    public static final int ralelight = 0x7f090018;

    public static final int raleway = 0x7f090019;

    public static final int rubik_medium = 0x7f09001b;

    public static final int sky = 0x7f09001c;

    public static final int uni = 0x7f09001d;

    public static final int vic = 0x7f09001e;
  }

  public static final class id {
    private id() {}

    public static final int ad_advertiser = 0x7f0a0051;

    public static final int ad_app_icon = 0x7f0a0052;

    public static final int ad_body = 0x7f0a0053;

    public static final int ad_call_to_action = 0x7f0a0054;

    public static final int ad_headline = 0x7f0a0057;

    public static final int ad_mark = 0x7f0a0058;

    public static final int ad_media = 0x7f0a0059;

    public static final int apps_content = 0x7f0a0085;

    public static final int back_btn = 0x7f0a008e;

    public static final int btn = 0x7f0a00db;

    public static final int button = 0x7f0a00e1;

    public static final int card_view = 0x7f0a00ed;

    public static final int desc = 0x7f0a014a;

    public static final int description = 0x7f0a014b;

    public static final int dot_loader_3 = 0x7f0a016e;

    public static final int downloadImage = 0x7f0a016f;

    public static final int downloads = 0x7f0a0171;

    public static final int emptyPlace = 0x7f0a0186;

    public static final int expandableView = 0x7f0a01c1;

    public static final int fl_adplaceholder = 0x7f0a01d5;

    public static final int fl_shadow_container = 0x7f0a01d7;

    public static final int group1 = 0x7f0a01e5;

    public static final int group2 = 0x7f0a01e6;

    public static final int image = 0x7f0a0227;

    public static final int imageSlider = 0x7f0a0228;

    public static final int imageView = 0x7f0a0229;

    public static final int imageView2 = 0x7f0a022a;

    public static final int iv_auto_image_slider = 0x7f0a031c;

    public static final int iv_gif_container = 0x7f0a031f;

    public static final int mainLayout = 0x7f0a0340;

    public static final int main_content = 0x7f0a0341;

    public static final int map_name = 0x7f0a0342;

    public static final int menu_apps = 0x7f0a041c;

    public static final int nav_apps = 0x7f0a044a;

    public static final int nav_info = 0x7f0a044d;

    public static final int nav_rate = 0x7f0a044e;

    public static final int navigationView = 0x7f0a044f;

    public static final int navigation_drawer_layout = 0x7f0a0456;

    public static final int percent = 0x7f0a047c;

    public static final int popup_btn = 0x7f0a0480;

    public static final int popup_close = 0x7f0a0481;

    public static final int popup_text = 0x7f0a0482;

    public static final int progress = 0x7f0a0488;

    public static final int progressBar = 0x7f0a0489;

    public static final int progressBar3 = 0x7f0a048a;

    public static final int rate_btn = 0x7f0a0490;

    public static final int rate_popup_btn = 0x7f0a0491;

    public static final int rating = 0x7f0a0492;

    public static final int ratingBar = 0x7f0a0493;

    public static final int ratingBar_indicator = 0x7f0a0494;

    public static final int ratingText = 0x7f0a0495;

    public static final int recommend_layout = 0x7f0a0499;

    public static final int recycler_view = 0x7f0a049b;

    public static final int shortdesc = 0x7f0a04d6;

    public static final int speed = 0x7f0a04e9;

    public static final int starImage = 0x7f0a04fd;

    public static final int textView = 0x7f0a0526;

    public static final int textView2 = 0x7f0a0527;

    public static final int textView3 = 0x7f0a0528;

    public static final int textView4 = 0x7f0a0529;

    public static final int thumbnail = 0x7f0a0535;

    public static final int timer = 0x7f0a0537;

    public static final int title = 0x7f0a053a;

    public static final int tv_auto_image_slider = 0x7f0a054f;

    public static final int type = 0x7f0a0555;

    public static final int version = 0x7f0a055f;

    public static final int view = 0x7f0a0568;

    public static final int views = 0x7f0a056f;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_apps = 0x7f0d001d;

    public static final int activity_detail = 0x7f0d001f;

    public static final int activity_download = 0x7f0d0020;

    public static final int activity_final = 0x7f0d0021;

    public static final int activity_intro = 0x7f0d0022;

    public static final int activity_main = 0x7f0d0023;

    public static final int activity_splash = 0x7f0d0024;

    public static final int ad_unified = 0x7f0d002a;

    public static final int ad_unified_bold = 0x7f0d002b;

    public static final int app_card = 0x7f0d002e;

    public static final int content_apps = 0x7f0d00da;

    public static final int content_detail = 0x7f0d00db;

    public static final int content_main = 0x7f0d00dc;

    public static final int download_window = 0x7f0d00f9;

    public static final int expand_card = 0x7f0d0105;

    public static final int image_slider_layout_item = 0x7f0d0113;

    public static final int item_card = 0x7f0d0114;

    public static final int item_image_slider = 0x7f0d0115;

    public static final int popup_window = 0x7f0d01b1;

    public static final int rate_popup_window = 0x7f0d01b2;
  }

  public static final class menu {
    private menu() {}

    public static final int main_menu = 0x7f0f0001;

    public static final int navigation_menu = 0x7f0f0003;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f100000;

    public static final int ic_launcher_foreground = 0x7f100001;

    public static final int ic_launcher_round = 0x7f100002;
  }

  public static final class raw {
    private raw() {}

    public static final int cas_settings24s = 0x7f120003;
  }

  public static final class string {
    private string() {}

    public static final int ads = 0x7f130020;

    public static final int app_name = 0x7f130026;

    public static final int apps = 0x7f130036;

    public static final int back_to_list = 0x7f130037;

    public static final int cancel_dialog_no = 0x7f130075;

    public static final int cancel_dialog_text = 0x7f130076;

    public static final int cancel_dialog_title = 0x7f130077;

    public static final int cancel_dialog_yes = 0x7f130078;

    public static final int check_text = 0x7f130084;

    public static final int chosen = 0x7f130085;

    public static final int done = 0x7f1300a7;

    public static final int download = 0x7f1300a8;

    public static final int downloaded = 0x7f1300a9;

    public static final int downloading = 0x7f1300aa;

    public static final int drawer_close = 0x7f1300ab;

    public static final int drawer_open = 0x7f1300ac;

    public static final int error = 0x7f1300bf;

    public static final int error_content = 0x7f1300c1;

    public static final int exit_dialog_no = 0x7f1300c3;

    public static final int exit_dialog_text = 0x7f1300c4;

    public static final int exit_dialog_title = 0x7f1300c5;

    public static final int exit_dialog_yes = 0x7f1300c6;

    public static final int fetch = 0x7f130103;

    public static final int finish = 0x7f130104;

    public static final int gcm_defaultSenderId = 0x7f130105;

    public static final int google_api_key = 0x7f130106;

    public static final int google_app_id = 0x7f130107;

    public static final int google_crash_reporting_api_key = 0x7f130108;

    public static final int google_storage_bucket = 0x7f130109;

    public static final int guide = 0x7f13010a;

    public static final int guide_gotit = 0x7f13010b;

    public static final int guide_thanks = 0x7f13010c;

    public static final int guide_title = 0x7f13010d;

    public static final int install = 0x7f13011d;

    public static final int install_addon = 0x7f13011e;

    public static final int install_map = 0x7f13011f;

    public static final int install_process = 0x7f130120;

    public static final int install_skinpack = 0x7f130121;

    public static final int installation = 0x7f130122;

    public static final int loading = 0x7f130128;

    public static final int next = 0x7f1301e2;

    public static final int no_rating = 0x7f1301e4;

    public static final int no_version = 0x7f1301e6;

    public static final int nomail = 0x7f1301e7;

    public static final int open = 0x7f1301f5;

    public static final int open_text = 0x7f1301f6;

    public static final int other = 0x7f1301f7;

    public static final int permission = 0x7f1301fd;

    public static final int popup_text = 0x7f1301fe;

    public static final int problem = 0x7f1301ff;

    public static final int project_id = 0x7f130200;

    public static final int promo_dialog_done = 0x7f130201;

    public static final int promo_dialog_no = 0x7f130202;

    public static final int promo_dialog_text = 0x7f130203;

    public static final int promo_dialog_title = 0x7f130204;

    public static final int promo_dialog_yes = 0x7f130205;

    public static final int rate = 0x7f130207;

    public static final int rate_btn_text = 0x7f130208;

    public static final int rate_cancel = 0x7f130209;

    public static final int rate_dialog_action_later = 0x7f13020a;

    public static final int rate_dialog_action_never = 0x7f13020b;

    public static final int rate_dialog_action_rate = 0x7f13020c;

    public static final int rate_dialog_message = 0x7f13020d;

    public static final int rate_dialog_thank_you = 0x7f13020e;

    public static final int rate_dialog_title = 0x7f13020f;

    public static final int rate_message = 0x7f130210;

    public static final int rate_rate = 0x7f130211;

    public static final int rate_thanks = 0x7f130212;

    public static final int rate_title = 0x7f130213;

    public static final int recommend = 0x7f130216;

    public static final int sendmail = 0x7f13022a;

    public static final int share = 0x7f13022b;

    public static final int share_text = 0x7f13022c;

    public static final int splash_counter = 0x7f13022f;

    public static final int title_activity_detail = 0x7f130233;

    public static final int title_activity_download = 0x7f130234;

    public static final int title_activity_final = 0x7f130235;

    public static final int type = 0x7f1302b2;

    public static final int type_addon = 0x7f1302b3;

    public static final int type_map = 0x7f1302b4;

    public static final int type_skinpack = 0x7f1302b5;

    public static final int version = 0x7f1302b7;

    public static final int vote_counted = 0x7f1302b8;

    public static final int vote_thanks = 0x7f1302b9;

    public static final int want = 0x7f1302ba;

    public static final int want_to_install = 0x7f1302bb;

    public static final int write = 0x7f1302bd;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme = 0x7f14000b;

    public static final int AppTheme_Alt = 0x7f14000c;

    public static final int AppTheme_AppBarOverlay = 0x7f14000d;

    public static final int AppTheme_Btn = 0x7f14000e;

    public static final int AppTheme_BtnInactive = 0x7f14000f;

    public static final int AppTheme_BtnNative = 0x7f140010;

    public static final int AppTheme_NoActionBar = 0x7f140011;

    public static final int AppTheme_PopupOverlay = 0x7f140012;

    public static final int ProgressBar = 0x7f140191;

    public static final int Toolbar = 0x7f140333;

    public static final int ToolbarTheme = 0x7f140334;

    public static final int ToolbarTheme_Title = 0x7f140335;

    public static final int menu_text_style = 0x7f1404e5;

    public static final int roundedImageViewRounded = 0x7f1404e8;
  }

  public static final class xml {
    private xml() {}

    public static final int file_paths = 0x7f160002;

    public static final int network_security_config = 0x7f160006;

    public static final int provider_paths = 0x7f160007;

    public static final int remote_config_defaults = 0x7f160008;
  }
}
