package com.example.myapplication;

public final class R {
  private R() {}

  public static final class attr {
    public static int textMessage = 0x7f030469;

    private attr() {}
  }

  public static final class color {
    public static int black = 0x7f050021;
    public static int blue = 0x7f050022;
    public static int white = 0x7f0502e9;

    private color() {}
  }

  public static final class dimen {
    public static int media_item_width = 0x7f06023f;

    private dimen() {}
  }

  public static final class drawable {
    public static int alert_dialog = 0x7f070078;
    public static int alert_dialog_radius = 0x7f070079;
    public static int alert_dialog_textview_border = 0x7f07007a;
    public static int alert_dialog_textview_border_true = 0x7f07007b;
    public static int all_platforms = 0x7f07007c;
    public static int back = 0x7f07007f;
    public static int background_gradient = 0x7f070080;
    public static int border_white = 0x7f070081;
    public static int cursor_width = 0x7f07008a;
    public static int distribute_button = 0x7f070090;
    public static int edit_add_button = 0x7f070091;
    public static int grid = 0x7f070092;
    public static int ic_launcher_background = 0x7f07009d;
    public static int ic_launcher_foreground = 0x7f07009e;
    public static int image = 0x7f0700a7;
    public static int media_circle_border = 0x7f0700be;
    public static int mediaicon = 0x7f0700bf;
    public static int menu_burger = 0x7f0700c0;
    public static int photo = 0x7f0700f3;
    public static int radio_button_color_selector = 0x7f0700f4;
    public static int right_arrow = 0x7f0700f5;
    public static int rounded_edittext = 0x7f0700f6;
    public static int switch_thumb = 0x7f0700f7;
    public static int switch_track = 0x7f0700f8;
    public static int wxzf = 0x7f0700fc;

    private drawable() {}
  }

  public static final class id {
    public static int action_accessibility = 0x7f080033;
    public static int addOrEditMediaLayout = 0x7f080048;
    public static int countButton = 0x7f080086;
    public static int countButtonLayout = 0x7f080087;
    public static int drawer_layout = 0x7f0800aa;
    public static int flow_layout = 0x7f0800c8;
    public static int fullscreen_header = 0x7f0800cc;
    public static int iconImageView = 0x7f0800dd;
    public static int imageViewFull = 0x7f0800e3;
    public static int imageViewMedia = 0x7f0800e4;
    public static int main = 0x7f0800fa;
    public static int media = 0x7f080114;
    public static int media_cardView = 0x7f080115;
    public static int menu_group1 = 0x7f080116;
    public static int menu_item_accessibility = 0x7f080117;
    public static int nav_view = 0x7f08013a;
    public static int platform_cardView = 0x7f08016d;
    public static int platform_text = 0x7f08016e;
    public static int radioButton1 = 0x7f080175;
    public static int radioButton2 = 0x7f080176;
    public static int radioButton3 = 0x7f080177;
    public static int radioGroup = 0x7f080178;
    public static int recyclerViewMedia = 0x7f08017b;
    public static int recyclerViewSelectMedia = 0x7f08017c;
    public static int relativeLayoutHeader = 0x7f08017d;
    public static int selectImage = 0x7f08019a;
    public static int selectVideoTime = 0x7f08019b;
    public static int selectedPlatformList = 0x7f08019e;
    public static int tabItem1 = 0x7f0801c6;
    public static int tabItem2 = 0x7f0801c7;
    public static int tabItem3 = 0x7f0801c8;
    public static int tabLayout = 0x7f0801c9;
    public static int tutorialAndService = 0x7f0801f8;
    public static int tv_mediaHint = 0x7f0801f9;
    public static int userContent = 0x7f0801ff;
    public static int videoTime = 0x7f080201;
    public static int videoViewFull = 0x7f080202;
    public static int wx_zf = 0x7f080212;

    private id() {}
  }

  public static final class layout {
    public static int activity_fullscreen_media = 0x7f0b001c;
    public static int activity_main = 0x7f0b001d;
    public static int activity_media = 0x7f0b001e;
    public static int activity_tutorial_and_service = 0x7f0b001f;
    public static int activity_wx_zf = 0x7f0b0020;
    public static int custom1_menu_item = 0x7f0b0021;
    public static int dialog_custom = 0x7f0b0032;
    public static int list_item_single_choice = 0x7f0b0033;
    public static int media_item_layout = 0x7f0b0047;
    public static int menu_item_right_arrow = 0x7f0b0048;
    public static int select_media_item_layout = 0x7f0b0072;

    private layout() {}
  }

  public static final class menu {
    public static int drawer_view = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int fenfa = 0x7f0e0000;
    public static int ic_launcher = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static int accessibility_service_description = 0x7f10001b;
    public static int app_name = 0x7f10001d;

    private string() {}
  }

  public static final class style {
    public static int AlertDialogMessageText = 0x7f110002;
    public static int AppTheme_Splash = 0x7f11000c;
    public static int Base_Theme_MyApplication = 0x7f11007a;
    public static int CustomNegativeButtonText = 0x7f110125;
    public static int CustomNeutralButtonText = 0x7f110126;
    public static int CustomPositiveButtonText = 0x7f110127;
    public static int Theme_ImmersiveBar = 0x7f11022d;
    public static int Theme_MyApplication = 0x7f110278;
    public static int customAlertDialogTheme = 0x7f110463;

    private style() {}
  }

  public static final class xml {
    public static int accessibility_service_config = 0x7f130000;
    public static int backup_rules = 0x7f130001;
    public static int data_extraction_rules = 0x7f130002;

    private xml() {}
  }
}
