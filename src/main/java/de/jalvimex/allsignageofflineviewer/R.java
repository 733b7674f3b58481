package de.jalvimex.allsignageofflineviewer;

public final class R {
    private R() {}

    public static final class array {
        public static final int restart_spinner = 0x7f030000;
        public static final int rotation_values = 0x7f030001;
        public static final int spinner_values = 0x7f030002;

        private array() {}
    }

    public static final class color {
        public static final int advanced_opener = 2131099675;
        public static final int black = 2131099682;
        public static final int blue_100 = 2131099683;
        public static final int blue_100_transparent = 2131099684;
        public static final int blue_200 = 2131099685;
        public static final int blue_500 = 2131099686;
        public static final int blue_700 = 2131099687;
        public static final int blue_800 = 2131099688;
        public static final int blue_900 = 2131099689;
        public static final int dark_red = 2131099715;
        public static final int grey = 2131099762;
        public static final int grey_transparent = 2131099763;
        public static final int ic_launcher_background = 2131099766;
        public static final int red = 2131100618;
        public static final int switch_color = 2131100625;
        public static final int switch_track_color = 2131100632;
        public static final int white = 2131100635;

        private color() {}
    }

    public static final class dimen {
        public static final int fab_margin = 2131165330;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_baseline_arrow_back_24 = 2131230876;
        public static final int ic_baseline_keyboard_arrow_down_24 = 2131230877;
        public static final int ic_baseline_keyboard_arrow_up_24 = 2131230878;
        public static final int ic_baseline_password_24 = 2131230879;
        public static final int ic_baseline_phonelink_lock_24 = 2131230880;
        public static final int ic_baseline_sim_card_download_24 = 2131230881;
        public static final int ic_baseline_upload_file_24 = 2131230882;
        public static final int ic_launcher_background = 2131230894;
        public static final int ic_launcher_foreground = 2131230895;

        private drawable() {}
    }

    public static final class id {
        public static final int SignageLayout = 2131296268;
        public static final int WebViewContainer = 2131296271;
        public static final int advanced_options_layout = 2131296334;
        public static final int advanced_options_opener = 2131296335;
        public static final int app_settings_description = 2131296346;
        public static final int app_version = 2131296347;
        public static final int auto_app_restart = 2131296357;
        public static final int auto_license_check = 2131296358;
        public static final int auto_update = 2131296359;
        public static final int auto_update_layout = 2131296360;
        public static final int back_to_button = 2131296363;
        public static final int configuration_settings = 2131296401;
        public static final int device_id = 2131296430;
        public static final int device_id_qr = 2131296431;
        public static final int device_id_text = 2131296432;
        public static final int download_button = 2131296442;
        public static final int enable_change_configuration = 2131296461;
        public static final int enable_change_configuration_layout = 2131296462;
        public static final int enable_config_share = 2131296463;
        public static final int enable_config_share_layout = 2131296464;
        public static final int enable_mqtt = 2131296465;
        public static final int enable_mqtt_layout = 2131296466;
        public static final int enable_streaming = 2131296467;
        public static final int enable_streaming_layout = 2131296468;
        public static final int extraction_progress = 2131296479;
        public static final int file_button = 2131296481;
        public static final int force_close = 2131296494;
        public static final int get_apk_button = 2131296499;
        public static final int get_playstore_button = 2131296500;
        public static final int heading = 2131296511;
        public static final int heading_layout = 2131296512;
        public static final int home_option = 2131296518;
        public static final int home_root_description = 2131296519;
        public static final int home_root_option = 2131296520;
        public static final int licensed_until_text = 2131296547;
        public static final int licensed_until_text_value = 2131296548;
        public static final int linear_layout = 2131296553;
        public static final int lock_task = 2131296557;
        public static final int locking_option = 2131296558;
        public static final int new_version_available = 2131296640;
        public static final int open_app_settings = 2131296652;
        public static final int playlistButtons = 2131296687;
        public static final int progress_bar = 2131296691;
        public static final int remove_device_admin_button = 2131296698;
        public static final int require_camera = 2131296700;
        public static final int require_camera_layout = 2131296701;
        public static final int reset_id = 2131296702;
        public static final int restart_option = 2131296703;
        public static final int rotation = 2131296710;
        public static final int rotationSettings = 2131296711;
        public static final int screenshot = 2131296720;
        public static final int screenshot_option = 2131296721;
        public static final int screenshot_root = 2131296722;
        public static final int screenshot_root_option = 2131296723;
        public static final int screenshot_timing = 2131296724;
        public static final int screenshot_timing_option = 2131296725;
        public static final int setPassword = 2131296744;
        public static final int set_home = 2131296745;
        public static final int set_home_root = 2131296746;
        public static final int set_license = 2131296747;
        public static final int set_password_button = 2131296748;
        public static final int space_text = 2131296766;
        public static final int space_text_value = 2131296767;
        public static final int startView = 2131296784;
        public static final int text_view = 2131296820;
        public static final int unlicensed = 2131296850;
        public static final int update_buttons = 2131296852;
        public static final int web_view_beta_button = 2131296865;
        public static final int web_view_button = 2131296866;
        public static final int web_view_buttons = 2131296867;
        public static final int web_view_version = 2131296868;
        public static final int web_view_version_text = 2131296869;

        private id() {}
    }

    public static final class layout {
        public static final int activity_configuration = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int mqtt_msg_window = 2131492937;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class raw {
        public static final int bell1 = 2131755008;
        public static final int bell2 = 2131755009;
        public static final int bell3 = 2131755010;
        public static final int guitar = 2131755013;
        public static final int rhodes = 2131755014;
        public static final int synth1 = 2131755015;
        public static final int synth2 = 2131755016;
        public static final int xylophone = 2131755017;

        private raw() {}
    }

    public static final class string {
        public static final int active_accounts = 2131820571;
        public static final int advanced_options = 2131820572;
        public static final int after_admin_active = 2131820573;
        public static final int app_name = 2131820575;
        public static final int app_settings_button = 2131820576;
        public static final int app_settings_desc = 2131820577;
        public static final int app_version = 2131820578;
        public static final int auto_app_restart = 2131820580;
        public static final int auto_check_license = 2131820581;
        public static final int auto_update_description = 2131820582;
        public static final int auto_update_playlist = 2131820583;
        public static final int available_space_on_storage = 2131820584;
        public static final int back_to_playlist = 2131820585;
        public static final int camera_permissions = 2131820604;
        public static final int camera_permissions_text = 2131820605;
        public static final int cancel = 2131820606;
        public static final int cant_connect = 2131820607;
        public static final int change_configuration = 2131820608;
        public static final int change_configuration_description = 2131820609;
        public static final int change_password = 2131820610;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820615;
        public static final int com_google_firebase_crashlytics_version_control_info = 2131820616;
        public static final int configuration = 2131820635;
        public static final int deactivate_home_app = 2131820636;
        public static final int device_admin = 2131820638;
        public static final int device_admin_description = 2131820639;
        public static final int device_id = 2131820640;
        public static final int device_not_found = 2131820641;
        public static final int device_owner = 2131820642;
        public static final int device_qr_code = 2131820643;
        public static final int done = 2131820644;
        public static final int dont_restart = 2131820645;
        public static final int download_allsignage_file = 2131820646;
        public static final int download_apk = 2131820647;
        public static final int download_progress = 2131820648;
        public static final int enable_mqtt_connection = 2131820649;
        public static final int enable_mqtt_connection_description = 2131820650;
        public static final int enable_streaming = 2131820651;
        public static final int enable_streaming_info = 2131820652;
        public static final int every_5_hours = 2131820655;
        public static final int every_hour = 2131820656;
        public static final int every_other_hour = 2131820657;
        public static final int exit_signage = 2131820658;
        public static final int extraction_progress = 2131820660;
        public static final int free_space = 2131820663;
        public static final int gcm_defaultSenderId = 2131820664;
        public static final int get_in_playstore = 2131820665;
        public static final int google_api_key = 2131820666;
        public static final int google_app_id = 2131820667;
        public static final int google_crash_reporting_api_key = 2131820668;
        public static final int google_storage_bucket = 2131820669;
        public static final int hard_restart = 2131820670;
        public static final int home_app_activated = 2131820672;
        public static final int home_app_activated_text = 2131820673;
        public static final int home_app_deactivated = 2131820674;
        public static final int home_app_deactivated_text = 2131820675;
        public static final int home_app_failed_to_activate = 2131820676;
        public static final int home_app_failed_to_activate_text = 2131820677;
        public static final int home_app_root_text = 2131820678;
        public static final int home_root_desc = 2131820679;
        public static final int issues_running = 2131820681;
        public static final int json_exception = 2131820683;
        public static final int launch_playlist = 2131820684;
        public static final int launch_playlist_text = 2131820685;
        public static final int launcher_activation_error = 2131820686;
        public static final int launcher_activation_error_text = 2131820687;
        public static final int launcher_deactivation_error = 2131820688;
        public static final int launcher_deactivation_error_text = 2131820689;
        public static final int licensed_until = 2131820690;
        public static final int lock_task = 2131820691;
        public static final int lock_task_text = 2131820692;
        public static final int moving_package_content = 2131820739;
        public static final int never_automatic = 2131820816;
        public static final int new_version = 2131820817;
        public static final int no_administration_privileges = 2131820818;
        public static final int no_file_handler = 2131820819;
        public static final int not_an_signage_package = 2131820820;
        public static final int once_per_day = 2131820821;
        public static final int open_allsignage_file = 2131820822;
        public static final int package_cant_be_downloaded = 2131820823;
        public static final int package_error = 2131820824;
        public static final int password_wrong = 2131820826;
        public static final int prepare_download = 2131820831;
        public static final int project_id = 2131820832;
        public static final int remove_active_accounts = 2131820833;
        public static final int remove_device_admin = 2131820834;
        public static final int requires_active_internet = 2131820835;
        public static final int reset_device_id = 2131820836;
        public static final int reset_device_id_text = 2131820837;
        public static final int reset_device_id_title = 2131820838;
        public static final int reset_home = 2131820839;
        public static final int revert_home_app_text = 2131820840;
        public static final int root_detected = 2131820841;
        public static final int root_shot_description = 2131820842;
        public static final int root_shot_text = 2131820843;
        public static final int rooted_device_detected = 2131820844;
        public static final int screen_rotation = 2131820845;
        public static final int screenshot = 2131820846;
        public static final int screenshot_text = 2131820847;
        public static final int screenshot_timing = 2131820848;
        public static final int set_home = 2131820853;
        public static final int set_home_text = 2131820854;
        public static final int set_home_with_root = 2131820855;
        public static final int set_password = 2131820856;
        public static final int share_configuration = 2131820857;
        public static final int share_configuration_description = 2131820858;
        public static final int signage_package_not_found = 2131820861;
        public static final int sixty_minutes = 2131820862;
        public static final int start_playlist = 2131820863;
        public static final int ten_minutes = 2131820865;
        public static final int thirty_minutes = 2131820866;
        public static final int title_activity_configuration = 2131820867;
        public static final int unknown_error = 2131820868;
        public static final int unknown_zip_error = 2131820869;
        public static final int unlicensed = 2131820870;
        public static final int unlicensed_webview = 2131820871;
        public static final int webview_beta_in_play_store = 2131820872;
        public static final int webview_in_play_store = 2131820873;
        public static final int webview_version = 2131820874;
        public static final int zip_password_wrong = 2131820875;

        private string() {}
    }

    public static final class style {
        public static final int AlertDialog = 2131886080;
        public static final int CustomProgressBar = 2131886383;
        public static final int ErrorDialog = 2131886384;
        public static final int Theme_ALLSIGNAGEOfflineViewer = 2131886745;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int device_admin = 2132017154;
        public static final int network_security_config = 2132017160;

        private xml() {}
    }
}
