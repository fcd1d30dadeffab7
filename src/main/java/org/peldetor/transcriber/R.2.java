package org.peldetor.transcriber;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ime_alert = 0x7f020004;
        public static int ime_background = 0x7f020005;
        public static int ime_on_primary = 0x7f020006;
        public static int ime_on_surface = 0x7f020007;
        public static int ime_on_surface_variant = 0x7f020008;
        public static int ime_outline = 0x7f020009;
        public static int ime_primary = 0x7f02000a;
        public static int ime_surface = 0x7f02000b;

        private color() {
        }
    }

    public static final class raw {
        public static int changelog = 0x7f090000;

        private raw() {
        }
    }

    public static final class style {
        public static int Theme_Peldetor = 0x7f0b000a;

        private style() {
        }
    }

    public static final class drawable {
        public static int ic_action_copy = 0x7f040002;
        public static int ic_action_save = 0x7f040003;
        public static int ic_action_share = 0x7f040004;
        public static int ic_add = 0x7f040005;
        public static int ic_catalog_download = 0x7f04000c;
        public static int ic_catalog_more = 0x7f04000d;
        public static int ic_catalog_use = 0x7f04000e;
        public static int ic_check = 0x7f04000f;
        public static int ic_chevron_down = 0x7f040010;
        public static int ic_chevron_up = 0x7f040011;
        public static int ic_close = 0x7f040012;
        public static int ic_edit = 0x7f040013;
        public static int ic_fullscreen = 0x7f040014;
        public static int ic_fullscreen_exit = 0x7f040015;
        public static int ic_info = 0x7f040016;
        public static int ic_launcher_background = 0x7f040017;
        public static int ic_launcher_foreground = 0x7f040018;
        public static int ic_launcher_monochrome = 0x7f040019;
        public static int ic_launcher_remote_background = 0x7f04001a;
        public static int ic_launcher_remote_foreground = 0x7f04001b;
        public static int ic_star_filled = 0x7f04001c;
        public static int ic_star_outline = 0x7f04001d;
        public static int ic_tab_graphic_eq = 0x7f04001e;
        public static int ic_tab_home = 0x7f04001f;
        public static int ic_tab_keyboard = 0x7f040020;
        public static int ic_tab_mic = 0x7f040021;
        public static int ic_tab_settings = 0x7f040022;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_remote = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;
        public static int ic_launcher_round_remote = 0x7f080003;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int method = 0x7f0d0000;
        public static int network_security_config = 0x7f0d0001;

        private xml() {
        }
    }

    public static final class string {
        public static int about = 0x7f0a0000;
        public static int about_back = 0x7f0a0001;
        public static int about_dev_b = 0x7f0a0002;
        public static int about_dev_h = 0x7f0a0003;
        public static int about_endpoint_b = 0x7f0a0004;
        public static int about_endpoint_h = 0x7f0a0005;
        public static int about_engine_b = 0x7f0a0006;
        public static int about_engine_b_remote = 0x7f0a0007;
        public static int about_engine_h = 0x7f0a0008;
        public static int about_keyboard_b = 0x7f0a0009;
        public static int about_keyboard_h = 0x7f0a000a;
        public static int about_models_b = 0x7f0a000b;
        public static int about_models_h = 0x7f0a000c;
        public static int about_own_b = 0x7f0a000d;
        public static int about_own_b_remote = 0x7f0a000e;
        public static int about_own_h = 0x7f0a000f;
        public static int about_tagline = 0x7f0a0010;
        public static int about_tagline_remote = 0x7f0a0011;
        public static int about_two_ways = 0x7f0a0012;
        public static int about_version = 0x7f0a0013;
        public static int action_cancel = 0x7f0a0014;
        public static int action_close = 0x7f0a0015;
        public static int action_copy = 0x7f0a0016;
        public static int action_delete = 0x7f0a0017;
        public static int action_download = 0x7f0a0018;
        public static int action_retry = 0x7f0a0019;
        public static int action_save = 0x7f0a001a;
        public static int action_save_ext = 0x7f0a001b;
        public static int action_share = 0x7f0a001c;
        public static int action_stop = 0x7f0a001d;
        public static int action_use = 0x7f0a001e;
        public static int active_endpoint = 0x7f0a001f;
        public static int active_model = 0x7f0a0020;
        public static int active_pill = 0x7f0a0021;
        public static int add_from_hf = 0x7f0a0022;
        public static int app_name = 0x7f0a0024;
        public static int app_theme = 0x7f0a0025;
        public static int badge_custom = 0x7f0a0026;
        public static int badge_english_only = 0x7f0a0027;
        public static int badge_external = 0x7f0a0028;
        public static int badge_multilingual = 0x7f0a0029;
        public static int benchmark_all_models = 0x7f0a002a;
        public static int benchmark_batch_cancelled = 0x7f0a002b;
        public static int benchmark_batch_done = 0x7f0a002c;
        public static int benchmark_batch_partial = 0x7f0a002d;
        public static int benchmark_batch_running = 0x7f0a002e;
        public static int benchmark_clear_failed = 0x7f0a002f;
        public static int benchmark_clear_history = 0x7f0a0030;
        public static int benchmark_clear_message = 0x7f0a0031;
        public static int benchmark_clear_title = 0x7f0a0032;
        public static int benchmark_column_free = 0x7f0a0033;
        public static int benchmark_column_load = 0x7f0a0034;
        public static int benchmark_column_model_delta = 0x7f0a0035;
        public static int benchmark_column_model_pss = 0x7f0a0036;
        public static int benchmark_column_peak = 0x7f0a0037;
        public static int benchmark_column_rtf = 0x7f0a0038;
        public static int benchmark_dialog = 0x7f0a0039;
        public static int benchmark_export_failed = 0x7f0a003a;
        public static int benchmark_export_json = 0x7f0a003b;
        public static int benchmark_exported = 0x7f0a003c;
        public static int benchmark_fullscreen = 0x7f0a003d;
        public static int benchmark_history = 0x7f0a003e;
        public static int benchmark_history_empty = 0x7f0a003f;
        public static int benchmark_info = 0x7f0a0040;
        public static int benchmark_info_free = 0x7f0a0041;
        public static int benchmark_info_load = 0x7f0a0042;
        public static int benchmark_info_model_delta = 0x7f0a0043;
        public static int benchmark_info_model_pss = 0x7f0a0044;
        public static int benchmark_info_peak = 0x7f0a0045;
        public static int benchmark_info_rtf = 0x7f0a0046;
        public static int benchmark_info_title = 0x7f0a0047;
        public static int benchmark_latest = 0x7f0a0048;
        public static int catalog_all = 0x7f0a0050;
        public static int catalog_empty = 0x7f0a0051;
        public static int catalog_installed = 0x7f0a0052;
        public static int catalog_model_actions = 0x7f0a0053;
        public static int catalog_recommended = 0x7f0a0054;
        public static int custom_empty = 0x7f0a0057;
        public static int custom_models = 0x7f0a0058;
        public static int decoding_transcribing = 0x7f0a0059;
        public static int delete_model_q = 0x7f0a005c;
        public static int dict_dialog_body = 0x7f0a005d;
        public static int dict_dialog_title = 0x7f0a005e;
        public static int dict_enable = 0x7f0a005f;
        public static int dict_entry_on = 0x7f0a0060;
        public static int dict_entry_sub = 0x7f0a0061;
        public static int dict_entry_title = 0x7f0a0062;
        public static int dict_export = 0x7f0a0063;
        public static int dict_import = 0x7f0a0064;
        public static int dict_import_failed = 0x7f0a0065;
        public static int dict_saved = 0x7f0a0066;
        public static int download_named_size = 0x7f0a0067;
        public static int downloading_pct = 0x7f0a0068;
        public static int endpoint_privacy_remote = 0x7f0a006a;
        public static int eta_minutes = 0x7f0a006b;
        public static int eta_seconds = 0x7f0a006c;
        public static int file_entry_sub = 0x7f0a006d;
        public static int hf_dialog_body = 0x7f0a006e;
        public static int hf_dialog_title = 0x7f0a006f;
        public static int hf_placeholder = 0x7f0a0070;
        public static int history_clear_all = 0x7f0a0071;
        public static int history_clear_message = 0x7f0a0072;
        public static int history_clear_title = 0x7f0a0073;
        public static int history_rename = 0x7f0a0074;
        public static int history_rename_title = 0x7f0a0075;
        public static int history_section_title = 0x7f0a0076;
        public static int ime_backspace = 0x7f0a0077;
        public static int ime_custom_key_enter_name = 0x7f0a0078;
        public static int ime_custom_key_space_name = 0x7f0a0079;
        public static int ime_custom_keys_add = 0x7f0a007a;
        public static int ime_custom_keys_add_hint = 0x7f0a007b;
        public static int ime_custom_keys_delete = 0x7f0a007c;
        public static int ime_custom_keys_edit = 0x7f0a007d;
        public static int ime_custom_keys_empty = 0x7f0a007e;
        public static int ime_custom_keys_hint = 0x7f0a007f;
        public static int ime_custom_keys_move_down = 0x7f0a0080;
        public static int ime_custom_keys_move_up = 0x7f0a0081;
        public static int ime_custom_keys_title = 0x7f0a0082;
        public static int ime_entry_sub = 0x7f0a0083;
        public static int ime_entry_title = 0x7f0a0084;
        public static int ime_finishing = 0x7f0a0085;
        public static int ime_keyboard = 0x7f0a0086;
        public static int ime_label = 0x7f0a0087;
        public static int ime_layout_buttons_clear = 0x7f0a0088;
        public static int ime_layout_buttons_empty = 0x7f0a0089;
        public static int ime_layout_buttons_hint = 0x7f0a008a;
        public static int ime_layout_buttons_none = 0x7f0a008b;
        public static int ime_layout_buttons_off = 0x7f0a008c;
        public static int ime_layout_buttons_on = 0x7f0a008d;
        public static int ime_layout_buttons_open = 0x7f0a008e;
        public static int ime_layout_buttons_show = 0x7f0a008f;
        public static int ime_layout_buttons_title = 0x7f0a0090;
        public static int ime_listening = 0x7f0a0091;
        public static int ime_needs_endpoint = 0x7f0a0092;
        public static int ime_needs_model = 0x7f0a0093;
        public static int ime_ready = 0x7f0a0094;
        public static int ime_speak = 0x7f0a0095;
        public static int ime_stats_line = 0x7f0a0096;
        public static int ime_stats_sub = 0x7f0a0097;
        public static int ime_stats_title = 0x7f0a0098;
        public static int import_bin = 0x7f0a0099;
        public static int import_external = 0x7f0a009a;
        public static int keyboard_auto_listen_sub = 0x7f0a009d;
        public static int keyboard_auto_listen_title = 0x7f0a009e;
        public static int lang_arabic = 0x7f0a009f;
        public static int lang_auto = 0x7f0a00a0;
        public static int lang_auto_sub = 0x7f0a00a1;
        public static int lang_chinese = 0x7f0a00a2;
        public static int lang_dialog_hint = 0x7f0a00a3;
        public static int lang_dutch = 0x7f0a00a4;
        public static int lang_english = 0x7f0a00a5;
        public static int lang_entry_sub = 0x7f0a00a6;
        public static int lang_entry_title = 0x7f0a00a7;
        public static int lang_french = 0x7f0a00a8;
        public static int lang_german = 0x7f0a00a9;
        public static int lang_hindi = 0x7f0a00aa;
        public static int lang_italian = 0x7f0a00ab;
        public static int lang_japanese = 0x7f0a00ac;
        public static int lang_korean = 0x7f0a00ad;
        public static int lang_polish = 0x7f0a00ae;
        public static int lang_portuguese = 0x7f0a00af;
        public static int lang_russian = 0x7f0a00b0;
        public static int lang_spanish = 0x7f0a00b1;
        public static int lang_turkish = 0x7f0a00b2;
        public static int lang_ukrainian = 0x7f0a00b3;
        public static int live_stats_entry_on = 0x7f0a00b4;
        public static int live_stats_entry_sub = 0x7f0a00b5;
        public static int live_stats_entry_title = 0x7f0a00b6;
        public static int model_download_channel = 0x7f0a00f0;
        public static int models_explainer = 0x7f0a00f1;
        public static int nav_home = 0x7f0a00f2;
        public static int nav_keyboard = 0x7f0a00f3;
        public static int nav_record = 0x7f0a00f4;
        public static int nav_settings = 0x7f0a00f5;
        public static int nav_transcribe = 0x7f0a00f6;
        public static int no_active_endpoint = 0x7f0a00f8;
        public static int no_active_model = 0x7f0a00f9;
        public static int note_english_base = 0x7f0a00fb;
        public static int note_multi_base = 0x7f0a00fc;
        public static int note_multi_small = 0x7f0a00fd;
        public static int notif_channel_transcription = 0x7f0a00fe;
        public static int notif_transcribing = 0x7f0a00ff;
        public static int nudge_body = 0x7f0a0100;
        public static int nudge_remote_body = 0x7f0a0101;
        public static int pick_endpoint_hint = 0x7f0a0102;
        public static int pick_model_hint = 0x7f0a0103;
        public static int privacy_full = 0x7f0a0104;
        public static int privacy_remote = 0x7f0a0105;
        public static int privacy_short = 0x7f0a0106;
        public static int quick_access_add = 0x7f0a0107;
        public static int quick_access_remove = 0x7f0a0108;
        public static int quick_access_title = 0x7f0a0109;
        public static int range_end = 0x7f0a010a;
        public static int range_probing = 0x7f0a010b;
        public static int range_start = 0x7f0a010c;
        public static int range_transcribe_button = 0x7f0a010d;
        public static int range_whole_button = 0x7f0a010e;
        public static int ready_to_transcribe = 0x7f0a010f;
        public static int recommended = 0x7f0a0110;
        public static int record_and_transcribe = 0x7f0a0111;
        public static int record_denied = 0x7f0a0112;
        public static int record_empty = 0x7f0a0113;
        public static int record_failed = 0x7f0a0114;
        public static int record_hint = 0x7f0a0115;
        public static int record_hint_remote = 0x7f0a0116;
        public static int record_name = 0x7f0a0117;
        public static int recording = 0x7f0a0118;
        public static int row_download_failed = 0x7f0a0119;
        public static int run_self_test = 0x7f0a011a;
        public static int run_stats_audio = 0x7f0a011b;
        public static int run_stats_collapse = 0x7f0a011c;
        public static int run_stats_complete = 0x7f0a011d;
        public static int run_stats_decode = 0x7f0a011e;
        public static int run_stats_elapsed = 0x7f0a011f;
        public static int run_stats_expand = 0x7f0a0120;
        public static int run_stats_free = 0x7f0a0121;
        public static int run_stats_inference = 0x7f0a0122;
        public static int run_stats_load = 0x7f0a0123;
        public static int run_stats_memory = 0x7f0a0124;
        public static int run_stats_millis = 0x7f0a0125;
        public static int run_stats_model = 0x7f0a0126;
        public static int run_stats_model_delta = 0x7f0a0127;
        public static int run_stats_model_memory = 0x7f0a0128;
        public static int run_stats_multiplier = 0x7f0a0129;
        public static int run_stats_peak = 0x7f0a012a;
        public static int run_stats_preparing = 0x7f0a012b;
        public static int run_stats_processing = 0x7f0a012c;
        public static int run_stats_ratio = 0x7f0a012d;
        public static int run_stats_title = 0x7f0a012e;
        public static int run_stats_transcribing = 0x7f0a012f;
        public static int setup_transcription = 0x7f0a0131;
        public static int size = 0x7f0a0132;
        public static int size_mb = 0x7f0a0133;
        public static int standard_models = 0x7f0a0134;
        public static int status_download_failed_named = 0x7f0a0139;
        public static int status_ellipsis = 0x7f0a013a;
        public static int status_external_active = 0x7f0a013b;
        public static int status_fetching_from = 0x7f0a013c;
        public static int status_import_failed = 0x7f0a013d;
        public static int status_imported = 0x7f0a013e;
        public static int status_importing = 0x7f0a013f;
        public static int status_invalid_link = 0x7f0a0140;
        public static int status_lang_auto = 0x7f0a0141;
        public static int status_lang_downloading = 0x7f0a0142;
        public static int status_lang_ready_active = 0x7f0a0143;
        public static int status_pct = 0x7f0a0144;
        public static int status_ready_active = 0x7f0a0145;
        public static int status_running_selftest = 0x7f0a0146;
        public static int status_selftest_failed = 0x7f0a0147;
        public static int status_selftest_needs_model = 0x7f0a0148;
        public static int status_selftest_ok = 0x7f0a0149;
        public static int status_vad_failed = 0x7f0a014a;
        public static int switch_model_title = 0x7f0a014b;
        public static int theme_black = 0x7f0a014f;
        public static int theme_dark = 0x7f0a0150;
        public static int theme_light = 0x7f0a0151;
        public static int theme_system = 0x7f0a0152;
        public static int transcribe_audio_file = 0x7f0a0155;
        public static int transcribe_audio_range = 0x7f0a0156;
        public static int transcribe_background_hint = 0x7f0a0157;
        public static int transcribe_batch_position = 0x7f0a0158;
        public static int transcribe_cant_open = 0x7f0a0159;
        public static int transcribe_decode_stopped = 0x7f0a015a;
        public static int transcribe_decode_stopped_unknown = 0x7f0a015b;
        public static int transcribe_failed = 0x7f0a015c;
        public static int transcribe_no_speech = 0x7f0a015d;
        public static int transcribe_stats_gb = 0x7f0a015e;
        public static int transcribe_stats_line = 0x7f0a015f;
        public static int transcribe_stats_mb = 0x7f0a0160;
        public static int transcribe_stats_model = 0x7f0a0161;
        public static int transcribe_stats_model_memory = 0x7f0a0162;
        public static int transcribing_pct = 0x7f0a0163;
        public static int transcribing_pct_eta = 0x7f0a0164;
        public static int transcript_save_failed = 0x7f0a0165;
        public static int transcript_saved = 0x7f0a0166;
        public static int vad_entry_downloading = 0x7f0a0167;
        public static int vad_entry_sub = 0x7f0a0168;
        public static int vad_entry_title = 0x7f0a0169;
        public static int vad_entry_unsupported = 0x7f0a016a;
        public static int whats_new_entry_sub = 0x7f0a016b;
        public static int whats_new_entry_title = 0x7f0a016c;
        public static int whats_new_title = 0x7f0a016d;
        public static int your_language = 0x7f0a016e;

        private string() {
        }
    }
}
