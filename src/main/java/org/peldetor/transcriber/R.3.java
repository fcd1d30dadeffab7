package org.peldetor.transcriber;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f09001e;
        public static int nudge_body = 0x7f0900a5;
        public static int recording = 0x7f0900b3;
        public static int transcribing_pct = 0x7f0900da;
        public static int decoding_transcribing = 0x7f09002d;
        public static int transcript_saved = 0x7f0900dd;
        public static int transcript_save_failed = 0x7f0900dc;
        public static int status_importing = 0x7f0900c4;
        public static int status_imported = 0x7f0900c3;
        public static int status_invalid_link = 0x7f0900c5;
        public static int status_fetching_from = 0x7f0900c1;
        public static int status_import_failed = 0x7f0900c2;
        public static int status_running_selftest = 0x7f0900ca;
        public static int status_selftest_ok = 0x7f0900cd;
        public static int status_selftest_failed = 0x7f0900cb;
        public static int status_ready_active = 0x7f0900c9;
        public static int status_vad_failed = 0x7f0900ce;
        public static int status_selftest_needs_model = 0x7f0900cc;
        public static int status_lang_ready_active = 0x7f0900c7;
        public static int status_lang_downloading = 0x7f0900c6;
        public static int record_empty = 0x7f0900af;
        public static int record_failed = 0x7f0900b0;
        public static int record_denied = 0x7f0900ae;
        public static int record_and_transcribe = 0x7f0900ad;
        public static int record_hint = 0x7f0900b1;
        public static int record_name = 0x7f0900b2;
        public static int ime_label = 0x7f090048;
        public static int ime_listening = 0x7f090049;
        public static int ime_finishing = 0x7f090046;
        public static int ime_ready = 0x7f09004b;
        public static int ime_needs_model = 0x7f09004a;
        public static int ime_entry_sub = 0x7f090044;
        public static int ime_entry_title = 0x7f090045;
        public static int download_named_size = 0x7f09003b;
        public static int downloading_pct = 0x7f09003c;
        public static int status_download_failed_named = 0x7f0900bf;
        public static int row_download_failed = 0x7f0900b4;
        public static int action_stop = 0x7f090018;
        public static int eta_seconds = 0x7f09003f;
        public static int eta_minutes = 0x7f09003e;
        public static int status_pct = 0x7f0900c8;
        public static int transcribing_pct_eta = 0x7f0900db;
        public static int hf_dialog_title = 0x7f090041;
        public static int hf_dialog_body = 0x7f090040;
        public static int hf_placeholder = 0x7f090042;
        public static int action_cancel = 0x7f09000f;
        public static int action_download = 0x7f090013;
        public static int status_ellipsis = 0x7f0900c0;
        public static int active_model = 0x7f09001a;
        public static int no_active_model = 0x7f09009e;
        public static int pick_model_hint = 0x7f0900a6;
        public static int badge_multilingual = 0x7f090021;
        public static int badge_english_only = 0x7f090020;
        public static int badge_custom = 0x7f09001f;
        public static int size = 0x7f0900b8;
        public static int size_mb = 0x7f0900b9;
        public static int note_english_base = 0x7f0900a0;
        public static int note_multi_base = 0x7f0900a1;
        public static int note_multi_small = 0x7f0900a2;
        public static int delete_model_q = 0x7f090030;
        public static int action_save = 0x7f090015;
        public static int action_save_ext = 0x7f090016;
        public static int action_share = 0x7f090017;
        public static int action_use = 0x7f090019;
        public static int custom_empty = 0x7f09002b;
        public static int action_delete = 0x7f090012;
        public static int active_pill = 0x7f09001b;
        public static int recommended = 0x7f0900ac;
        public static int import_bin = 0x7f09004d;
        public static int add_from_hf = 0x7f09001c;
        public static int transcribe_failed = 0x7f0900d7;
        public static int action_retry = 0x7f090014;
        public static int transcribe_cant_open = 0x7f0900d6;
        public static int transcribe_background_hint = 0x7f0900d5;
        public static int transcribe_no_speech = 0x7f0900d9;
        public static int transcribe_audio_file = 0x7f0900d4;
        public static int action_copy = 0x7f090011;
        public static int ime_speak = 0x7f09004c;
        public static int ime_keyboard = 0x7f090047;
        public static int ime_backspace = 0x7f090043;
        public static int setup_transcription = 0x7f0900b7;
        public static int ready_to_transcribe = 0x7f0900ab;
        public static int run_self_test = 0x7f0900b5;
        public static int notif_channel_transcription = 0x7f0900a3;
        public static int notif_transcribing = 0x7f0900a4;
        public static int about = 0x7f090000;
        public static int about_back = 0x7f090001;
        public static int about_version = 0x7f09000e;
        public static int about_own_h = 0x7f09000b;
        public static int about_own_b = 0x7f09000a;
        public static int about_two_ways = 0x7f09000d;
        public static int about_keyboard_h = 0x7f090007;
        public static int about_keyboard_b = 0x7f090006;
        public static int about_engine_h = 0x7f090005;
        public static int about_engine_b = 0x7f090004;
        public static int about_models_h = 0x7f090009;
        public static int about_models_b = 0x7f090008;
        public static int about_dev_h = 0x7f090003;
        public static int about_dev_b = 0x7f090002;
        public static int about_tagline = 0x7f09000c;
        public static int dict_dialog_title = 0x7f090032;
        public static int dict_dialog_body = 0x7f090031;
        public static int dict_entry_sub = 0x7f090035;
        public static int dict_entry_on = 0x7f090034;
        public static int dict_entry_title = 0x7f090036;
        public static int dict_enable = 0x7f090033;
        public static int dict_export = 0x7f090037;
        public static int dict_import = 0x7f090038;
        public static int dict_import_failed = 0x7f090039;
        public static int dict_saved = 0x7f09003a;
        public static int action_close = 0x7f090010;
        public static int your_language = 0x7f0900e1;
        public static int lang_dialog_hint = 0x7f090052;
        public static int lang_entry_sub = 0x7f090055;
        public static int lang_entry_title = 0x7f090056;
        public static int lang_english = 0x7f090054;
        public static int lang_chinese = 0x7f090051;
        public static int lang_japanese = 0x7f09005b;
        public static int lang_korean = 0x7f09005c;
        public static int lang_spanish = 0x7f090060;
        public static int lang_french = 0x7f090057;
        public static int lang_german = 0x7f090058;
        public static int lang_portuguese = 0x7f09005e;
        public static int lang_italian = 0x7f09005a;
        public static int lang_russian = 0x7f09005f;
        public static int lang_arabic = 0x7f090050;
        public static int lang_hindi = 0x7f090059;
        public static int lang_dutch = 0x7f090053;
        public static int lang_polish = 0x7f09005d;
        public static int lang_turkish = 0x7f090061;
        public static int lang_ukrainian = 0x7f090062;
        public static int models_explainer = 0x7f09009c;
        public static int standard_models = 0x7f0900ba;
        public static int custom_models = 0x7f09002c;
        public static int transcribe_model_window = 0x7f0900d8;
        public static int privacy_short = 0x7f0900a8;
        public static int privacy_full = 0x7f0900a7;
        public static int vad_entry_downloading = 0x7f0900de;
        public static int vad_entry_sub = 0x7f0900df;
        public static int vad_entry_title = 0x7f0900e0;
    }

    public static final class xml {
        private xml() {}
        public static int method = 0x7f0c0000;
    }

    public static final class color {
        private color() {}
        public static int ime_background = 0x7f020005;
        public static int ime_surface = 0x7f02000b;
        public static int ime_outline = 0x7f020009;
        public static int ime_primary = 0x7f02000a;
        public static int ime_on_surface = 0x7f020007;
        public static int ime_on_surface_variant = 0x7f020008;
        public static int ime_on_primary = 0x7f020006;
        public static int ime_alert = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int ic_launcher_monochrome = 0x7f040009;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class style {
        private style() {}
        public static int Theme_Peldetor = 0x7f0a000a;
    }
}
