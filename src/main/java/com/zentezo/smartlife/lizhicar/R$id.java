/*
 * Holds a flat table of named int constants that other code reads by name, one public static final
 * field per name, with no methods and no run-time state. The values start at 2131361792 on the
 * first field and rise by exactly one per field in declaration order up to 2131362590 on the last,
 * so the 799 fields carry 799 distinct, consecutive values. Fields are ordered by a case-sensitive
 * sort on character codes, which puts upper-case names before lower-case ones and places an
 * underscore between the two. Because every field is a compile-time constant, readers get the
 * literal copied into their own class files.
 */
package com.zentezo.smartlife.lizhicar;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated, and every member is reached statically as R$id.name. The dollar sign is an
 * ordinary legal character in a Java identifier, so the name needs no quoting. Each field is a
 * constant variable, a static final primitive set from a literal, so javac copies the number into
 * every class that reads it. Changing a value here therefore reaches a caller only when that
 * caller is recompiled too, and a stale caller keeps the old number.
 */
public final class R$id {
    /**
     * First entry and base of the sequence: a field's value equals 2131361792 plus its zero-based
     * position in the list. For example, btnPlay sits at position 112, so its value is 2131361792
     * + 112 = 2131361904, which matches the literal further down. Inserting or removing a field
     * without renumbering everything after it would break this one-step pattern.
     */
    public static final int ALT = 2131361792;
    /**
     * The values are distinct constants, so any of them can serve as a case label in a switch on
     * an int. A switch that listed two fields with the same value would not compile, and the
     * unbroken one-step sequence here guarantees that cannot happen.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    /**
     * These four names come after BOTTOM_START even though they start with the same letter,
     * because the sort compares character codes: the capital O of BOTTOM is code 79, the small a
     * of Base is code 97, and the lower code sorts first. Sorting letter by letter without regard
     * to case would reverse the two.
     */
    public static final int BaseQuickAdapter_databinding_support = 2131361795;
    public static final int BaseQuickAdapter_dragging_support = 2131361796;
    public static final int BaseQuickAdapter_swiping_support = 2131361797;
    public static final int BaseQuickAdapter_viewholder_support = 2131361798;
    /**
     * The run of names that begin with an upper-case letter goes on from here through TOP_START,
     * fourteen fields taking values 2131361792 to 2131361805. Every name that begins with a
     * lower-case letter sorts after this run, because upper-case codes 65 to 90 are all lower than
     * lower-case codes 97 to 122.
     */
    public static final int CTRL = 2131361799;
    public static final int FUNCTION = 2131361800;
    public static final int META = 2131361801;
    public static final int SHIFT = 2131361802;
    public static final int SYM = 2131361803;
    public static final int TOP_END = 2131361804;
    public static final int TOP_START = 2131361805;
    /**
     * First name that starts with a lower-case letter, at position 14, so its value is 2131361792
     * + 14 = 2131361806. From here on the order follows character codes within lower-case text,
     * with digits and underscores breaking ties as shown in the groups below.
     */
    public static final int accessibility_action_clickable_span = 2131361806;
    /**
     * The numeric suffixes in this group sort as text, not as numbers: 0, 1, 10 through 19, 2, 20
     * through 29, 3, 30, 31, then 4 through 9. A suffix therefore cannot be turned into a value by
     * adding it to the value of action_0. Adding 9 to 2131361807 gives 2131361816, which is the
     * value of accessibility_custom_action_17; the field named accessibility_custom_action_9
     * actually holds 2131361838. Code that needs the nth entry has to name the field rather than
     * compute it.
     */
    public static final int accessibility_custom_action_0 = 2131361807;
    public static final int accessibility_custom_action_1 = 2131361808;
    public static final int accessibility_custom_action_10 = 2131361809;
    public static final int accessibility_custom_action_11 = 2131361810;
    public static final int accessibility_custom_action_12 = 2131361811;
    public static final int accessibility_custom_action_13 = 2131361812;
    public static final int accessibility_custom_action_14 = 2131361813;
    public static final int accessibility_custom_action_15 = 2131361814;
    public static final int accessibility_custom_action_16 = 2131361815;
    public static final int accessibility_custom_action_17 = 2131361816;
    public static final int accessibility_custom_action_18 = 2131361817;
    public static final int accessibility_custom_action_19 = 2131361818;
    /**
     * accessibility_custom_action_2 holds 2131361819, one more than accessibility_custom_action_19
     * just above it, because the text 19 sorts before the text 2. The group as a whole covers 32
     * suffixes, 0 to 31, in the 32 consecutive values 2131361807 to 2131361838.
     */
    public static final int accessibility_custom_action_2 = 2131361819;
    public static final int accessibility_custom_action_20 = 2131361820;
    public static final int accessibility_custom_action_21 = 2131361821;
    public static final int accessibility_custom_action_22 = 2131361822;
    public static final int accessibility_custom_action_23 = 2131361823;
    public static final int accessibility_custom_action_24 = 2131361824;
    public static final int accessibility_custom_action_25 = 2131361825;
    public static final int accessibility_custom_action_26 = 2131361826;
    public static final int accessibility_custom_action_27 = 2131361827;
    public static final int accessibility_custom_action_28 = 2131361828;
    public static final int accessibility_custom_action_29 = 2131361829;
    public static final int accessibility_custom_action_3 = 2131361830;
    public static final int accessibility_custom_action_30 = 2131361831;
    public static final int accessibility_custom_action_31 = 2131361832;
    public static final int accessibility_custom_action_4 = 2131361833;
    public static final int accessibility_custom_action_5 = 2131361834;
    public static final int accessibility_custom_action_6 = 2131361835;
    public static final int accessibility_custom_action_7 = 2131361836;
    public static final int accessibility_custom_action_8 = 2131361837;
    public static final int accessibility_custom_action_9 = 2131361838;
    /**
     * action0 follows the accessibility names because the third letters c and t compare as codes
     * 99 and 116. It precedes action_bar because the digit 0 (code 48) is lower than the
     * underscore (code 95), and the same digit-before-underscore rule orders every name pair of
     * this shape in the list.
     */
    public static final int action0 = 2131361839;
    public static final int action_bar = 2131361840;
    public static final int action_bar_activity_content = 2131361841;
    public static final int action_bar_container = 2131361842;
    public static final int action_bar_root = 2131361843;
    public static final int action_bar_spinner = 2131361844;
    public static final int action_bar_subtitle = 2131361845;
    public static final int action_bar_title = 2131361846;
    public static final int action_container = 2131361847;
    public static final int action_context_bar = 2131361848;
    public static final int action_divider = 2131361849;
    public static final int action_image = 2131361850;
    public static final int action_menu_divider = 2131361851;
    public static final int action_menu_presenter = 2131361852;
    public static final int action_mode_bar = 2131361853;
    public static final int action_mode_bar_stub = 2131361854;
    public static final int action_mode_close_button = 2131361855;
    public static final int action_text = 2131361856;
    /**
     * actions comes after all the action_ names because the underscore (code 95) is lower than the
     * letter s (code 115); actions_guideline then follows actions because a name sorts directly
     * before every longer name it is a prefix of.
     */
    public static final int actions = 2131361857;
    public static final int actions_guideline = 2131361858;
    public static final int activity_chooser_view_content = 2131361859;
    public static final int add = 2131361860;
    public static final int alertTitle = 2131361861;
    public static final int alignBounds = 2131361862;
    public static final int alignMargins = 2131361863;
    public static final int all = 2131361864;
    public static final int alpha_jump = 2131361865;
    public static final int always = 2131361866;
    public static final int anchorStatusBg = 2131361867;
    public static final int async = 2131361868;
    public static final int auto = 2131361869;
    public static final int automatic = 2131361870;
    public static final int bannerComment = 2131361871;
    public static final int barrier = 2131361872;
    public static final int beginning = 2131361873;
    public static final int blockAnchorIntro = 2131361874;
    public static final int blockBtnSub = 2131361875;
    public static final int blockPlaceHolder = 2131361876;
    public static final int blocking = 2131361877;
    public static final int blurLayoutBg = 2131361878;
    public static final int body = 2131361879;
    public static final int both = 2131361880;
    public static final int bottom = 2131361881;
    /**
     * Names beginning btn followed by a capital letter run from btnAction to btnVoiceTest, values
     * 2131361882 to 2131361931. btn_login_progress comes only after the whole run because the
     * underscore's code 95 is above every capital letter, and button follows that because u (code
     * 117) is above t (code 116).
     */
    public static final int btnAction = 2131361882;
    public static final int btnAgree = 2131361883;
    public static final int btnBack = 2131361884;
    public static final int btnCancel = 2131361885;
    public static final int btnCancelCollect = 2131361886;
    public static final int btnChangeTheme = 2131361887;
    public static final int btnClose = 2131361888;
    public static final int btnCloseFull = 2131361889;
    public static final int btnCollect = 2131361890;
    public static final int btnCommentPlay = 2131361891;
    public static final int btnConfirm = 2131361892;
    public static final int btnDialogCancel = 2131361893;
    public static final int btnDialogOk = 2131361894;
    public static final int btnEnterLive = 2131361895;
    public static final int btnExit = 2131361896;
    public static final int btnFastForward = 2131361897;
    public static final int btnGetVerifyCode = 2131361898;
    public static final int btnKnowYet = 2131361899;
    public static final int btnLeaveLive = 2131361900;
    public static final int btnNext = 2131361901;
    public static final int btnOpenFull = 2131361902;
    public static final int btnPause = 2131361903;
    public static final int btnPlay = 2131361904;
    public static final int btnPlayCollectList = 2131361905;
    public static final int btnPlayComment = 2131361906;
    public static final int btnPlayForward = 2131361907;
    public static final int btnPlayList = 2131361908;
    public static final int btnPlayNext = 2131361909;
    public static final int btnPlayPause = 2131361910;
    public static final int btnPlayPre = 2131361911;
    public static final int btnPlayRewind = 2131361912;
    public static final int btnPlaySubscribeList = 2131361913;
    public static final int btnPrevious = 2131361914;
    public static final int btnRecord = 2131361915;
    public static final int btnRefresh = 2131361916;
    public static final int btnRegister = 2131361917;
    public static final int btnReplay = 2131361918;
    public static final int btnRewind = 2131361919;
    public static final int btnSeekTo = 2131361920;
    /**
     * btnSpeed, btnSpeed1 and btnSpeed2 are three separate constants, 2131361921, 2131361922 and
     * 2131361923. A bare name sorts before its digit-suffixed forms because the shorter string
     * ends first, so the unsuffixed name is never the largest of the three.
     */
    public static final int btnSpeed = 2131361921;
    public static final int btnSpeed1 = 2131361922;
    public static final int btnSpeed2 = 2131361923;
    public static final int btnStatusLayout = 2131361924;
    public static final int btnSubscribe = 2131361925;
    public static final int btnSure = 2131361926;
    public static final int btnUnAgree = 2131361927;
    /**
     * btnUnSubscribe and btnUnsubscribe differ only in the case of one letter and are different
     * fields, holding 2131361928 and 2131361929. Java names are case-sensitive, so the exact
     * spelling decides which number a caller gets; the capital S (code 83) sorts before the small
     * s (code 115), which fixes the order of the pair.
     */
    public static final int btnUnSubscribe = 2131361928;
    public static final int btnUnsubscribe = 2131361929;
    public static final int btnUserCenterLogout = 2131361930;
    public static final int btnVoiceTest = 2131361931;
    /**
     * btn_login_progress, value 2131361932, is the only btn name here with an underscore straight
     * after the prefix, and it is a field distinct from every btn name in the camel-case run
     * above.
     */
    public static final int btn_login_progress = 2131361932;
    public static final int button = 2131361933;
    public static final int buttonPanel = 2131361934;
    public static final int button_panel = 2131361935;
    public static final int cancel_action = 2131361936;
    public static final int cancel_button = 2131361937;
    public static final int car_drawer_back_button = 2131361938;
    public static final int car_drawer_list = 2131361939;
    public static final int car_drawer_progress = 2131361940;
    public static final int car_drawer_title = 2131361941;
    public static final int car_tab = 2131361942;
    public static final int center = 2131361943;
    public static final int center_horizontal = 2131361944;
    public static final int center_vertical = 2131361945;
    public static final int chains = 2131361946;
    public static final int checkbox = 2131361947;
    public static final int checked = 2131361948;
    public static final int chip = 2131361949;
    /**
     * chip, chip1, chip2, chip3 and chip_group hold 2131361949 to 2131361953 in that order: the
     * bare name first, then digits (codes 49 to 51), then the underscore (code 95).
     */
    public static final int chip1 = 2131361950;
    public static final int chip2 = 2131361951;
    public static final int chip3 = 2131361952;
    public static final int chip_group = 2131361953;
    public static final int chronometer = 2131361954;
    public static final int clContainer = 2131361955;
    public static final int clContent = 2131361956;
    public static final int clFoundTopBar = 2131361957;
    public static final int clLeftBlock = 2131361958;
    public static final int clLiveEnd = 2131361959;
    public static final int clLoginRoot = 2131361960;
    /**
     * The cl names written with a capital after the prefix end at clUserCenterRoot, 2131361967,
     * and clamp follows at 2131361968 because the capital U (code 85) is below the small a (code
     * 97); the clear_, click_, clip_ and closeBlock names come after clamp for the same
     * letter-by-letter reason.
     */
    public static final int clRoot = 2131361961;
    public static final int clSeekBar = 2131361962;
    public static final int clSeekBarNormalParent = 2131361963;
    public static final int clSubscribe = 2131361964;
    public static final int clSubscribeCount = 2131361965;
    public static final int clUserCenterContent = 2131361966;
    public static final int clUserCenterRoot = 2131361967;
    public static final int clamp = 2131361968;
    public static final int clear_text = 2131361969;
    public static final int click_interceptor = 2131361970;
    public static final int clip_horizontal = 2131361971;
    public static final int clip_vertical = 2131361972;
    public static final int closeBlock = 2131361973;
    public static final int collapseActionView = 2131361974;
    public static final int commentCountLayout = 2131361975;
    public static final int commentLayout = 2131361976;
    public static final int commonLottieLoading = 2131361977;
    public static final int confirm_button = 2131361978;
    public static final int container = 2131361979;
    public static final int content = 2131361980;
    public static final int contentErrorStatusView = 2131361981;
    public static final int contentLayout = 2131361982;
    public static final int contentPanel = 2131361983;
    public static final int content_view = 2131361984;
    public static final int coordinator = 2131361985;
    public static final int curr_fps_info = 2131361986;
    public static final int custom = 2131361987;
    public static final int customPanel = 2131361988;
    public static final int cut = 2131361989;
    public static final int cvContainer = 2131361990;
    public static final int date_picker_actions = 2131361991;
    public static final int decor_content_parent = 2131361992;
    public static final int default_activity_button = 2131361993;
    public static final int design_bottom_sheet = 2131361994;
    public static final int design_menu_item_action_area = 2131361995;
    public static final int design_menu_item_action_area_stub = 2131361996;
    public static final int design_menu_item_text = 2131361997;
    public static final int design_navigation_view = 2131361998;
    public static final int dialog_button = 2131361999;
    /**
     * dialog_button, dialog_message, dialog_ok and dialog_title hold 2131361999 to 2131362002.
     * Their values sit next to one another only because their names share a prefix, not because
     * the numbers encode a grouping, so a new name with the same prefix would land wherever the
     * sort puts it.
     */
    public static final int dialog_message = 2131362000;
    public static final int dialog_ok = 2131362001;
    public static final int dialog_title = 2131362002;
    public static final int dimensions = 2131362003;
    public static final int direct = 2131362004;
    public static final int disableHome = 2131362005;
    public static final int divider = 2131362006;
    public static final int drawer_toolbar = 2131362007;
    public static final int dropdown_menu = 2131362008;
    public static final int edit_query = 2131362009;
    public static final int emptyLayout = 2131362010;
    public static final int end = 2131362011;
    public static final int end_icon = 2131362012;
    public static final int end_padder = 2131362013;
    public static final int enterAlways = 2131362014;
    public static final int enterAlwaysCollapsed = 2131362015;
    public static final int errorViewParent = 2131362016;
    public static final int errorViewRetryButton = 2131362017;
    public static final int etPhoneNumber = 2131362018;
    public static final int etSecondsValue = 2131362019;
    public static final int etSeekTo = 2131362020;
    public static final int etSpeedValue = 2131362021;
    public static final int exitUntilCollapsed = 2131362022;
    /**
     * Forty-nine names share the exo_ prefix and fill the unbroken run 2131362023 to 2131362071;
     * the span from first to last is 48 steps, and 48 + 1 gives the count. Within the run,
     * exo_ffwd sorts before exo_ffwd_with_amount and exo_rew before exo_rew_with_amount, again
     * because a prefix comes before its extensions.
     */
    public static final int exo_ad_overlay = 2131362023;
    public static final int exo_artwork = 2131362024;
    public static final int exo_audio_track = 2131362025;
    public static final int exo_basic_controls = 2131362026;
    public static final int exo_bottom_bar = 2131362027;
    public static final int exo_buffering = 2131362028;
    public static final int exo_center_controls = 2131362029;
    public static final int exo_check = 2131362030;
    public static final int exo_content_frame = 2131362031;
    public static final int exo_controller = 2131362032;
    public static final int exo_controller_placeholder = 2131362033;
    public static final int exo_controls_background = 2131362034;
    public static final int exo_duration = 2131362035;
    public static final int exo_error_message = 2131362036;
    public static final int exo_extra_controls = 2131362037;
    public static final int exo_extra_controls_scroll_view = 2131362038;
    /**
     * exo_ffwd holds 2131362039 and exo_ffwd_with_amount holds 2131362040; the two are separate
     * constants with neighbouring values, and the longer name is never merged into or derived from
     * the shorter one.
     */
    public static final int exo_ffwd = 2131362039;
    public static final int exo_ffwd_with_amount = 2131362040;
    public static final int exo_fullscreen = 2131362041;
    public static final int exo_icon = 2131362042;
    public static final int exo_main_text = 2131362043;
    public static final int exo_minimal_controls = 2131362044;
    public static final int exo_minimal_fullscreen = 2131362045;
    public static final int exo_next = 2131362046;
    public static final int exo_overflow_hide = 2131362047;
    public static final int exo_overflow_show = 2131362048;
    public static final int exo_overlay = 2131362049;
    public static final int exo_pause = 2131362050;
    public static final int exo_play = 2131362051;
    public static final int exo_play_pause = 2131362052;
    public static final int exo_playback_speed = 2131362053;
    public static final int exo_position = 2131362054;
    public static final int exo_prev = 2131362055;
    public static final int exo_progress = 2131362056;
    public static final int exo_progress_placeholder = 2131362057;
    public static final int exo_repeat_toggle = 2131362058;
    public static final int exo_rew = 2131362059;
    public static final int exo_rew_with_amount = 2131362060;
    public static final int exo_settings = 2131362061;
    public static final int exo_settings_listview = 2131362062;
    public static final int exo_shuffle = 2131362063;
    public static final int exo_shutter = 2131362064;
    public static final int exo_sub_text = 2131362065;
    public static final int exo_subtitle = 2131362066;
    public static final int exo_subtitles = 2131362067;
    public static final int exo_text = 2131362068;
    public static final int exo_time = 2131362069;
    public static final int exo_track_selection_view = 2131362070;
    public static final int exo_vr = 2131362071;
    public static final int expand_activities_button = 2131362072;
    public static final int expanded_menu = 2131362073;
    public static final int ext_animator = 2131362074;
    public static final int fade = 2131362075;
    public static final int fill = 2131362076;
    public static final int fill_horizontal = 2131362077;
    public static final int fill_vertical = 2131362078;
    public static final int filled = 2131362079;
    public static final int fit = 2131362080;
    public static final int fitToContents = 2131362081;
    public static final int fixed = 2131362082;
    public static final int fixed_height = 2131362083;
    public static final int fixed_width = 2131362084;
    /**
     * The fl names with a capital after the prefix, flContainer to flTagContainer, come before
     * floating because capital letters are below the small o (code 111).
     */
    public static final int flContainer = 2131362085;
    public static final int flFoundContainer = 2131362086;
    public static final int flMiniAudioLivePlayerContainer = 2131362087;
    public static final int flPodDialogRoot = 2131362088;
    public static final int flRoot = 2131362089;
    public static final int flTagContainer = 2131362090;
    public static final int floating = 2131362091;
    public static final int forever = 2131362092;
    public static final int foundTag = 2131362093;
    public static final int fragment_container_view_tag = 2131362094;
    public static final int ghost_view = 2131362095;
    public static final int ghost_view_holder = 2131362096;
    public static final int glide_custom_view_target_tag = 2131362097;
    public static final int gone = 2131362098;
    public static final int groupRecordBlock = 2131362099;
    public static final int groupStatus = 2131362100;
    public static final int group_divider = 2131362101;
    public static final int groups = 2131362102;
    public static final int hardware = 2131362103;
    public static final int header_banner = 2131362104;
    public static final int header_view = 2131362105;
    public static final int hideable = 2131362106;
    public static final int home = 2131362107;
    public static final int homeAsUp = 2131362108;
    public static final int horizontal = 2131362109;
    public static final int icon = 2131362110;
    public static final int iconSub = 2131362111;
    public static final int icon_container = 2131362112;
    public static final int icon_frame = 2131362113;
    public static final int icon_group = 2131362114;
    public static final int icon_view = 2131362115;
    /**
     * The if names from ifCancel to ifSubscribeCount run from 2131362116 to 2131362125 and are
     * ordered purely by the letter after the prefix. ifSubscribe comes before ifSubscribeCount as
     * its prefix, and both come after ifRoom because R is code 82 and S is code 83.
     */
    public static final int ifCancel = 2131362116;
    public static final int ifCheckBox = 2131362117;
    public static final int ifClear = 2131362118;
    public static final int ifError = 2131362119;
    public static final int ifExit = 2131362120;
    public static final int ifLivingTag = 2131362121;
    public static final int ifLogin = 2131362122;
    public static final int ifRoom = 2131362123;
    public static final int ifSubscribe = 2131362124;
    public static final int ifSubscribeCount = 2131362125;
    public static final int image = 2131362126;
    public static final int info = 2131362127;
    public static final int invisible = 2131362128;
    public static final int italic = 2131362129;
    public static final int item_touch_helper_previous_elevation = 2131362130;
    /**
     * The iv names with a capital after the prefix run from ivAnchorAvatar, 2131362131, to
     * ivUserCenterPrtrait, 2131362155, and iv_logo follows at 2131362156 because the underscore
     * sorts above every capital letter. The spellings are kept exactly as written, since each one
     * is the name callers must use.
     */
    public static final int ivAnchorAvatar = 2131362131;
    public static final int ivAnchorCover = 2131362132;
    public static final int ivAnchorRole = 2131362133;
    public static final int ivAnchorStatus = 2131362134;
    public static final int ivAppLogo = 2131362135;
    public static final int ivAvatar = 2131362136;
    public static final int ivBannerCover = 2131362137;
    public static final int ivBannerPlaceHolder = 2131362138;
    public static final int ivBg = 2131362139;
    public static final int ivCover = 2131362140;
    public static final int ivEmptyAvatar = 2131362141;
    public static final int ivItemCover = 2131362142;
    public static final int ivLayer = 2131362143;
    public static final int ivLiveAnchorAvatar = 2131362144;
    public static final int ivLiveTypeLogo = 2131362145;
    public static final int ivLogo = 2131362146;
    public static final int ivMiniCover = 2131362147;
    public static final int ivNetworkError = 2131362148;
    public static final int ivOperate = 2131362149;
    public static final int ivRandomBg = 2131362150;
    public static final int ivShouldPayHistory = 2131362151;
    public static final int ivSpeaking = 2131362152;
    public static final int ivStatus = 2131362153;
    public static final int ivTagCover = 2131362154;
    public static final int ivUserCenterPrtrait = 2131362155;
    public static final int iv_logo = 2131362156;
    public static final int lBtnPlay = 2131362157;
    public static final int labeled = 2131362158;
    public static final int largeLabel = 2131362159;
    public static final int layoutPodcastEntry = 2131362160;
    public static final int left = 2131362161;
    /**
     * leftSpace at 2131362162 and left_space at 2131362165 are separate fields even though they
     * read alike, and leftSysLayout and leftSystemLayout fall between them. Mixing up the two
     * spellings gives a caller a different number with no compile error, since both names exist.
     */
    public static final int leftSpace = 2131362162;
    public static final int leftSysLayout = 2131362163;
    public static final int leftSystemLayout = 2131362164;
    public static final int left_space = 2131362165;
    public static final int left_to_right = 2131362166;
    public static final int line1 = 2131362167;
    public static final int line3 = 2131362168;
    public static final int list = 2131362169;
    public static final int listBg = 2131362170;
    public static final int listMode = 2131362171;
    public static final int list_item = 2131362172;
    public static final int liveLayout = 2131362173;
    public static final int liveListRecyclerView = 2131362174;
    public static final int liveTag = 2131362175;
    public static final int live_left_right_devider = 2131362176;
    /**
     * The ll names written with a capital after the prefix run from llBtnOption, 2131362177, to
     * llVoiceBlock, 2131362197, and ll_dialogBottom follows at 2131362198, once more because the
     * underscore's code is above every capital letter.
     */
    public static final int llBtnOption = 2131362177;
    public static final int llClear = 2131362178;
    public static final int llEdit = 2131362179;
    public static final int llEnterRoom = 2131362180;
    public static final int llExit = 2131362181;
    public static final int llHadHand = 2131362182;
    public static final int llHasHandsUp = 2131362183;
    public static final int llHasReservation = 2131362184;
    public static final int llLeave = 2131362185;
    public static final int llLive = 2131362186;
    public static final int llMute = 2131362187;
    public static final int llNetworkInvalid = 2131362188;
    public static final int llPlayComment = 2131362189;
    public static final int llProgramName = 2131362190;
    public static final int llRequestUpSeat = 2131362191;
    public static final int llReservation = 2131362192;
    public static final int llSaying = 2131362193;
    public static final int llSlience = 2131362194;
    public static final int llTitle = 2131362195;
    public static final int llTotalTimeTitle = 2131362196;
    public static final int llVoiceBlock = 2131362197;
    public static final int ll_dialogBottom = 2131362198;
    /**
     * The three load_more_ names hold 2131362199 to 2131362201, and loadingView and loading_
     * follow because the letters after load differ: the underscore of load_more (code 95) is lower
     * than the i of loading (code 105).
     */
    public static final int load_more_load_end_view = 2131362199;
    public static final int load_more_load_fail_view = 2131362200;
    public static final int load_more_loading_view = 2131362201;
    public static final int loadingView = 2131362202;
    public static final int loading_progress = 2131362203;
    public static final int loading_text = 2131362204;
    public static final int loginTopStub = 2131362205;
    public static final int lottieMicActive = 2131362206;
    public static final int lottiePlayingAnim = 2131362207;
    public static final int lottiePlayingAnimBg = 2131362208;
    public static final int lottie_layer_name = 2131362209;
    public static final int mLoginBlurLayout = 2131362210;
    public static final int mRvAnchorList = 2131362211;
    public static final int mainBtnCollection = 2131362212;
    public static final int mainBtnNext = 2131362213;
    public static final int mainBtnPlayLoading = 2131362214;
    public static final int mainBtnPlayLoadingBg = 2131362215;
    public static final int mainBtnPlayerList = 2131362216;
    public static final int mainRadioGroup = 2131362217;
    public static final int masked = 2131362218;
    public static final int media_actions = 2131362219;
    public static final int media_controller_compat_view_tag = 2131362220;
    public static final int message = 2131362221;
    public static final int messageText = 2131362222;
    public static final int middle = 2131362223;
    public static final int mineTag = 2131362224;
    public static final int mini = 2131362225;
    public static final int miniBtnPlay = 2131362226;
    public static final int miniBtnPlayLoading = 2131362227;
    public static final int miniPlayerFragmentContainer = 2131362228;
    public static final int mirror = 2131362229;
    public static final int month_grid = 2131362230;
    public static final int month_navigation_bar = 2131362231;
    public static final int month_navigation_fragment_toggle = 2131362232;
    public static final int month_navigation_next = 2131362233;
    public static final int month_navigation_previous = 2131362234;
    public static final int month_title = 2131362235;
    /**
     * The mtrl_ names form one unbroken run from 2131362236 to 2131362256, twenty-one fields.
     * Among them the mtrl_calendar_ names come first, then mtrl_card_, mtrl_child_,
     * mtrl_internal_, mtrl_motion_ and mtrl_picker_, in plain letter order after the shared
     * prefix.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131362236;
    public static final int mtrl_calendar_days_of_week = 2131362237;
    public static final int mtrl_calendar_frame = 2131362238;
    public static final int mtrl_calendar_main_pane = 2131362239;
    public static final int mtrl_calendar_months = 2131362240;
    public static final int mtrl_calendar_selection_frame = 2131362241;
    public static final int mtrl_calendar_text_input_frame = 2131362242;
    public static final int mtrl_calendar_year_selector_frame = 2131362243;
    public static final int mtrl_card_checked_layer_id = 2131362244;
    public static final int mtrl_child_content_container = 2131362245;
    public static final int mtrl_internal_children_alpha_tag = 2131362246;
    public static final int mtrl_motion_snapshot_view = 2131362247;
    public static final int mtrl_picker_fullscreen = 2131362248;
    public static final int mtrl_picker_header = 2131362249;
    public static final int mtrl_picker_header_selection_text = 2131362250;
    public static final int mtrl_picker_header_title_and_selection = 2131362251;
    public static final int mtrl_picker_header_toggle = 2131362252;
    public static final int mtrl_picker_text_input_date = 2131362253;
    public static final int mtrl_picker_text_input_range_end = 2131362254;
    public static final int mtrl_picker_text_input_range_start = 2131362255;
    public static final int mtrl_picker_title_text = 2131362256;
    public static final int multiply = 2131362257;
    public static final int nav_button = 2131362258;
    public static final int navigation_header_container = 2131362259;
    public static final int negativeBtn = 2131362260;
    public static final int negativeLayout = 2131362261;
    public static final int negative_button = 2131362262;
    public static final int netErrorLayout = 2131362263;
    public static final int never = 2131362264;
    public static final int noScroll = 2131362265;
    public static final int none = 2131362266;
    public static final int normal = 2131362267;
    public static final int notification_background = 2131362268;
    public static final int notification_main_column = 2131362269;
    public static final int notification_main_column_container = 2131362270;
    public static final int nsvContent = 2131362271;
    public static final int off = 2131362272;
    public static final int on = 2131362273;
    public static final int one = 2131362274;
    public static final int outline = 2131362275;
    public static final int overflow_menu = 2131362276;
    public static final int packed = 2131362277;
    public static final int page_down = 2131362278;
    public static final int page_up = 2131362279;
    public static final int paged_scroll_view = 2131362280;
    public static final int parallax = 2131362281;
    public static final int parent = 2131362282;
    public static final int parentPanel = 2131362283;
    public static final int parent_matrix = 2131362284;
    public static final int password_toggle = 2131362285;
    public static final int peekHeight = 2131362286;
    public static final int percent = 2131362287;
    public static final int permissionIcon = 2131362288;
    public static final int permissionText = 2131362289;
    public static final int permissionsLayout = 2131362290;
    public static final int pin = 2131362291;
    public static final int positiveBtn = 2131362292;
    public static final int positiveLayout = 2131362293;
    public static final int positive_button = 2131362294;
    public static final int primary_action = 2131362295;
    public static final int primary_action_barrier = 2131362296;
    public static final int primary_action_borderless = 2131362297;
    public static final int primary_action_divider = 2131362298;
    public static final int primary_icon = 2131362299;
    public static final int progressBar = 2131362300;
    public static final int progress_circular = 2131362301;
    public static final int progress_horizontal = 2131362302;
    public static final int radio = 2131362303;
    public static final int radio_button = 2131362304;
    public static final int radio_button_divider = 2131362305;
    public static final int recommendBanner = 2131362306;
    public static final int recycler_view = 2131362307;
    public static final int refresh = 2131362308;
    public static final int repeat = 2131362309;
    public static final int restart = 2131362310;
    public static final int reverse = 2131362311;
    public static final int right = 2131362312;
    public static final int right_icon = 2131362313;
    public static final int right_side = 2131362314;
    public static final int right_space = 2131362315;
    public static final int right_to_left = 2131362316;
    public static final int rlDefaultPos = 2131362317;
    public static final int rootMainFragment = 2131362318;
    public static final int rounded = 2131362319;
    /**
     * row_index_key holds 2131362320; names containing an underscore sit among camel-case names by
     * ordinary character comparison, so rootMainFragment and rounded come before it because o
     * (code 111) is below w (code 119).
     */
    public static final int row_index_key = 2131362320;
    public static final int rvAboutUs = 2131362321;
    public static final int rvAnchor = 2131362322;
    public static final int rvAnchorAvatar = 2131362323;
    public static final int rvComment = 2131362324;
    public static final int rvCommon = 2131362325;
    public static final int rvLiveMsg = 2131362326;
    public static final int rvMineTag = 2131362327;
    public static final int rvPlayList = 2131362328;
    public static final int rvPodCast = 2131362329;
    public static final int rvPrograms = 2131362330;
    public static final int rvRecommend = 2131362331;
    public static final int rvRecommendForNew = 2131362332;
    public static final int rvSelectTagPrograms = 2131362333;
    public static final int rvTags = 2131362334;
    public static final int save_non_transition_alpha = 2131362335;
    public static final int save_overlay_view = 2131362336;
    public static final int scale = 2131362337;
    public static final int screen = 2131362338;
    public static final int scroll = 2131362339;
    public static final int scrollIndicatorDown = 2131362340;
    public static final int scrollIndicatorUp = 2131362341;
    public static final int scrollView = 2131362342;
    public static final int scrollable = 2131362343;
    public static final int scrollbar = 2131362344;
    public static final int scrollbar_thumb = 2131362345;
    public static final int search_badge = 2131362346;
    public static final int search_bar = 2131362347;
    public static final int search_button = 2131362348;
    public static final int search_close_btn = 2131362349;
    public static final int search_edit_frame = 2131362350;
    public static final int search_go_btn = 2131362351;
    public static final int search_mag_icon = 2131362352;
    public static final int search_plate = 2131362353;
    public static final int search_src_text = 2131362354;
    public static final int search_voice_btn = 2131362355;
    public static final int secondary_action = 2131362356;
    public static final int secondary_action_barrier = 2131362357;
    public static final int secondary_action_borderless = 2131362358;
    public static final int secondary_action_divider = 2131362359;
    public static final int secondary_screen = 2131362360;
    /**
     * Three spellings of the same words are separate fields: seekBar at 2131362361, seek_bar at
     * 2131362364 and seekbar at 2131362366. Their order is fixed by the character after seek,
     * where capital B (code 66) comes before the underscore (code 95), which comes before small b
     * (code 98); the longer forms follow each base spelling directly.
     */
    public static final int seekBar = 2131362361;
    public static final int seekBarNormal = 2131362362;
    public static final int seekBarNormalShader = 2131362363;
    public static final int seek_bar = 2131362364;
    public static final int seek_bar_text = 2131362365;
    public static final int seekbar = 2131362366;
    public static final int seekbarBg = 2131362367;
    public static final int seekbar_value = 2131362368;
    public static final int select_dialog_listview = 2131362369;
    public static final int selected = 2131362370;
    /**
     * Twenty names share the sensors_analytics_ prefix, taking 2131362371 to 2131362390, and the
     * four sensorsdata_ names follow at 2131362391 to 2131362394, because at the eighth character
     * the underscore (code 95) sorts before the small d (code 100).
     */
    public static final int sensors_analytics_debug_mode_cancel = 2131362371;
    public static final int sensors_analytics_debug_mode_message = 2131362372;
    public static final int sensors_analytics_debug_mode_only = 2131362373;
    public static final int sensors_analytics_debug_mode_title = 2131362374;
    public static final int sensors_analytics_debug_mode_track = 2131362375;
    public static final int sensors_analytics_loading = 2131362376;
    public static final int sensors_analytics_pairing_code = 2131362377;
    public static final int sensors_analytics_rotate_layout = 2131362378;
    public static final int sensors_analytics_tag_view_activity = 2131362379;
    public static final int sensors_analytics_tag_view_fragment_name = 2131362380;
    public static final int sensors_analytics_tag_view_fragment_name2 = 2131362381;
    public static final int sensors_analytics_tag_view_id = 2131362382;
    public static final int sensors_analytics_tag_view_ignored = 2131362383;
    public static final int sensors_analytics_tag_view_onclick_timestamp = 2131362384;
    public static final int sensors_analytics_tag_view_properties = 2131362385;
    public static final int sensors_analytics_tag_view_tree_observer_listeners = 2131362386;
    public static final int sensors_analytics_tag_view_value = 2131362387;
    public static final int sensors_analytics_tag_view_webview = 2131362388;
    public static final int sensors_analytics_tag_view_webview_visual = 2131362389;
    public static final int sensors_analytics_verification_code_title = 2131362390;
    /**
     * The four loading_image names end in single digits 1 to 4, so textual and numeric order agree
     * here and the values step by one in suffix order, from 2131362391 to 2131362394.
     */
    public static final int sensorsdata_analytics_loading_image1 = 2131362391;
    public static final int sensorsdata_analytics_loading_image2 = 2131362392;
    public static final int sensorsdata_analytics_loading_image3 = 2131362393;
    public static final int sensorsdata_analytics_loading_image4 = 2131362394;
    public static final int shortcut = 2131362395;
    public static final int showCustom = 2131362396;
    public static final int showHome = 2131362397;
    public static final int showTitle = 2131362398;
    public static final int skipCollapsed = 2131362399;
    public static final int slide = 2131362400;
    public static final int smallLabel = 2131362401;
    public static final int snackbar_action = 2131362402;
    public static final int snackbar_text = 2131362403;
    public static final int snap = 2131362404;
    public static final int snapMargins = 2131362405;
    public static final int software = 2131362406;
    public static final int spacer = 2131362407;
    public static final int spherical_gl_surface_view = 2131362408;
    public static final int spinner = 2131362409;
    public static final int split_action_bar = 2131362410;
    public static final int spread = 2131362411;
    public static final int spread_inside = 2131362412;
    public static final int src_atop = 2131362413;
    public static final int src_in = 2131362414;
    public static final int src_over = 2131362415;
    public static final int standard = 2131362416;
    public static final int start = 2131362417;
    public static final int status_bar_latest_event_content = 2131362418;
    public static final int stretch = 2131362419;
    public static final int sub_header_text = 2131362420;
    public static final int submenuarrow = 2131362421;
    public static final int submit_area = 2131362422;
    public static final int subtitle = 2131362423;
    public static final int supplemental_actions_guideline = 2131362424;
    public static final int supplemental_icon = 2131362425;
    public static final int supplemental_icon_divider = 2131362426;
    public static final int supplemental_icon_guideline = 2131362427;
    public static final int surface_view = 2131362428;
    /**
     * switchWidget at 2131362429 and switch_widget at 2131362431 are distinct constants, with
     * switch_divider between them; the spelling a caller uses decides which number it receives.
     */
    public static final int switchWidget = 2131362429;
    public static final int switch_divider = 2131362430;
    public static final int switch_widget = 2131362431;
    public static final int tabMode = 2131362432;
    public static final int tabSeekBar = 2131362433;
    /**
     * The eight tag_ names take 2131362434 to 2131362441, with tag_accessibility_ first, then
     * tag_screen_, tag_transition_ and tag_unhandled_, in letter order after the prefix.
     */
    public static final int tag_accessibility_actions = 2131362434;
    public static final int tag_accessibility_clickable_spans = 2131362435;
    public static final int tag_accessibility_heading = 2131362436;
    public static final int tag_accessibility_pane_title = 2131362437;
    public static final int tag_screen_reader_focusable = 2131362438;
    public static final int tag_transition_group = 2131362439;
    public static final int tag_unhandled_key_event_manager = 2131362440;
    public static final int tag_unhandled_key_listeners = 2131362441;
    public static final int takt_fps = 2131362442;
    /**
     * The four test_ names come after takt_fps because the second letters a and e compare as codes
     * 97 and 101, and checkbox names come before radiobutton names for the same reason.
     */
    public static final int test_checkbox_android_button_tint = 2131362443;
    public static final int test_checkbox_app_button_tint = 2131362444;
    public static final int test_radiobutton_android_button_tint = 2131362445;
    public static final int test_radiobutton_app_button_tint = 2131362446;
    public static final int text = 2131362447;
    public static final int text2 = 2131362448;
    public static final int textEnd = 2131362449;
    public static final int textSpacerNoButtons = 2131362450;
    public static final int textSpacerNoTitle = 2131362451;
    public static final int textStart = 2131362452;
    public static final int text_container = 2131362453;
    public static final int text_input_end_icon = 2131362454;
    public static final int text_input_start_icon = 2131362455;
    public static final int text_switch = 2131362456;
    public static final int textinput_counter = 2131362457;
    public static final int textinput_error = 2131362458;
    public static final int textinput_helper_text = 2131362459;
    public static final int textinput_placeholder = 2131362460;
    public static final int textinput_prefix_text = 2131362461;
    public static final int textinput_suffix_text = 2131362462;
    public static final int texture_view = 2131362463;
    public static final int time = 2131362464;
    public static final int title = 2131362465;
    public static final int titleDividerNoCustom = 2131362466;
    public static final int title_icon = 2131362467;
    public static final int title_template = 2131362468;
    public static final int top = 2131362469;
    public static final int topPanel = 2131362470;
    public static final int topSysSpace = 2131362471;
    public static final int touch_outside = 2131362472;
    /**
     * The five transition_ names hold 2131362473 to 2131362477 in letter order of what follows the
     * underscore: current, layout, position, scene and transform.
     */
    public static final int transition_current_scene = 2131362473;
    public static final int transition_layout_save = 2131362474;
    public static final int transition_position = 2131362475;
    public static final int transition_scene_layoutid_cache = 2131362476;
    public static final int transition_transform = 2131362477;
    /**
     * The tv names written with a capital after the prefix make the longest run in the table, from
     * tvAnchorName at 2131362478 to tvVoiceName at 2131362566, eighty-nine fields. tv_LetterTitle
     * and tv_prompt come only after the whole run because of the underscore, and tv_LetterTitle
     * precedes tv_prompt since capital L (code 76) is below small p (code 112).
     */
    public static final int tvAnchorName = 2131362478;
    public static final int tvAppName = 2131362479;
    public static final int tvAppVersion = 2131362480;
    public static final int tvAudienceCount = 2131362481;
    public static final int tvCategory = 2131362482;
    public static final int tvClear = 2131362483;
    public static final int tvCommentCount = 2131362484;
    public static final int tvCommentLogo = 2131362485;
    public static final int tvCommentNum = 2131362486;
    public static final int tvContent = 2131362487;
    public static final int tvContentSub = 2131362488;
    public static final int tvCountDownTime = 2131362489;
    public static final int tvDate = 2131362490;
    public static final int tvDialogMessage = 2131362491;
    public static final int tvDialogTitle = 2131362492;
    public static final int tvDismiss = 2131362493;
    public static final int tvDisplay = 2131362494;
    public static final int tvDuration = 2131362495;
    public static final int tvDurationEnd = 2131362496;
    public static final int tvDurationEndNormal = 2131362497;
    public static final int tvDurationStart = 2131362498;
    public static final int tvDurationStartNormal = 2131362499;
    public static final int tvEventTitle = 2131362500;
    public static final int tvExit = 2131362501;
    public static final int tvHint = 2131362502;
    public static final int tvIntro = 2131362503;
    public static final int tvIntroDesc = 2131362504;
    public static final int tvIntroTitle = 2131362505;
    public static final int tvItemName = 2131362506;
    public static final int tvLastUpdate = 2131362507;
    public static final int tvListSubNum = 2131362508;
    public static final int tvListenHour = 2131362509;
    public static final int tvListenMinute = 2131362510;
    public static final int tvListenNum = 2131362511;
    public static final int tvLiveAnchorTitle = 2131362512;
    public static final int tvLiveStatus = 2131362513;
    public static final int tvLiveStatusSymbol = 2131362514;
    public static final int tvLiveTitle = 2131362515;
    public static final int tvLivingTag = 2131362516;
    public static final int tvLoginTitle = 2131362517;
    public static final int tvMimiTitle = 2131362518;
    public static final int tvMore = 2131362519;
    public static final int tvMsgBody = 2131362520;
    public static final int tvMsgHead = 2131362521;
    public static final int tvNetworkError = 2131362522;
    public static final int tvNewestItem = 2131362523;
    public static final int tvNoData = 2131362524;
    public static final int tvNumber = 2131362525;
    public static final int tvOperateContent = 2131362526;
    public static final int tvPageName = 2131362527;
    public static final int tvPageTitle = 2131362528;
    public static final int tvPlayComment = 2131362529;
    public static final int tvPlayIcon = 2131362530;
    public static final int tvPodCastName = 2131362531;
    public static final int tvPodcastDescribe = 2131362532;
    public static final int tvPodcastIntro = 2131362533;
    public static final int tvPrivacy = 2131362534;
    public static final int tvPrivacyProtocol = 2131362535;
    public static final int tvProgram = 2131362536;
    public static final int tvProgramCount = 2131362537;
    public static final int tvProgramName = 2131362538;
    public static final int tvRecommend = 2131362539;
    public static final int tvRequestUpSeatStub = 2131362540;
    /**
     * Unlike the accessibility group, the suffixes here are single digits, so tvSpeedN equals
     * tvSpeed0 plus N: tvSpeed0 is 2131362541 and tvSpeed4 is 2131362541 + 4 = 2131362545. The
     * pattern holds only while the suffixes stay below 10; a tvSpeed10 would sort between tvSpeed1
     * and tvSpeed2.
     */
    public static final int tvSpeed0 = 2131362541;
    public static final int tvSpeed1 = 2131362542;
    public static final int tvSpeed2 = 2131362543;
    public static final int tvSpeed3 = 2131362544;
    public static final int tvSpeed4 = 2131362545;
    public static final int tvStatusContent = 2131362546;
    public static final int tvStatusTitle = 2131362547;
    public static final int tvSubNum = 2131362548;
    public static final int tvSubTitle = 2131362549;
    public static final int tvSubscribeCount = 2131362550;
    public static final int tvSubscribeTitle = 2131362551;
    public static final int tvSubscribeTxt = 2131362552;
    public static final int tvTagIcon = 2131362553;
    public static final int tvTagName = 2131362554;
    public static final int tvTimeHours = 2131362555;
    public static final int tvTimeMinutes = 2131362556;
    public static final int tvTimeRange = 2131362557;
    public static final int tvTitle = 2131362558;
    public static final int tvToast = 2131362559;
    public static final int tvUnSubscribePlus = 2131362560;
    public static final int tvUserCenter = 2131362561;
    public static final int tvUserCenterTitle = 2131362562;
    public static final int tvUserId = 2131362563;
    public static final int tvUserName = 2131362564;
    public static final int tvUserProtocol = 2131362565;
    public static final int tvVoiceName = 2131362566;
    public static final int tv_LetterTitle = 2131362567;
    public static final int tv_prompt = 2131362568;
    /**
     * Past the tv names the list goes on with unchecked, uniform, unlabeled and up at 2131362569
     * to 2131362572, ordered by the letter after u and then by the letter after un.
     */
    public static final int unchecked = 2131362569;
    public static final int uniform = 2131362570;
    public static final int unlabeled = 2131362571;
    public static final int up = 2131362572;
    public static final int useLogo = 2131362573;
    public static final int vLine = 2131362574;
    public static final int vPlaceHolder = 2131362575;
    public static final int vShadow = 2131362576;
    public static final int vertical = 2131362577;
    public static final int video_decoder_gl_surface_view = 2131362578;
    public static final int viewPlaceHolder = 2131362579;
    public static final int view_offset_helper = 2131362580;
    public static final int visible = 2131362581;
    public static final int visible_removing_fragment_view_tag = 2131362582;
    public static final int vsStatus = 2131362583;
    public static final int when_playing = 2131362584;
    public static final int withText = 2131362585;
    public static final int withinBounds = 2131362586;
    public static final int wrap = 2131362587;
    public static final int wrap_content = 2131362588;
    public static final int zero_corner_chip = 2131362589;
    /**
     * Last entry and highest value, at position 798, so 2131361792 + 798 = 2131362590. Every value
     * in the table is positive and lies between 2131361792 and 2131362590 inclusive, far below the
     * int maximum of 2147483647, so none of the constants can overflow when read or compared.
     */
    public static final int zoom = 2131362590;

    /**
     * The private, empty constructor is the only constructor, so no code outside the class can
     * create an instance; with the final modifier on the class, this leaves the static fields as
     * the whole of its use.
     */
    private R$id() {
    }
}
