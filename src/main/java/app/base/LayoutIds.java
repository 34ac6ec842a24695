/*
 * Collects layout IDs. The forty-six lettered layout_ fields are fixed int literals running from
 * layout_T, the highest, through layout_A and layout_z down to layout_a. The named fields copy
 * R.layout entries for activities, dialogs, list items, notifications, settings and the level
 * screens. M and j are aliases of layout_M and layout_j.
 */
package app.base;

/**
 * Resource ID holder class.
 */
public abstract class LayoutIds {
    public static int layout_T = 2131493070;
    public static int layout_S = 2131493069;
    public static int layout_R = 2131493068;
    public static int layout_Q = 2131493067;
    public static int layout_P = 2131493066;
    public static int layout_O = 2131493065;
    public static int layout_N = 2131493064;
    public static int layout_M = 2131493063;
    public static int layout_L = 2131493062;
    public static int layout_K = 2131493061;
    public static int layout_J = 2131493059;
    public static int layout_I = 2131493056;
    public static int layout_H = 2131493055;
    public static int layout_G = 2131493050;
    public static int layout_F = 2131493049;
    public static int layout_E = 2131493048;
    public static int layout_D = 2131493029;
    public static int layout_C = 2131493027;
    public static int layout_B = 2131492965;
    public static int layout_A = 2131492949;
    public static int layout_z = 2131492947;
    public static int layout_y = 2131492943;
    public static int layout_x = 2131492942;
    public static int layout_w = 2131492941;
    public static int layout_v = 2131492940;
    public static int layout_u = 2131492939;
    public static int layout_t = 2131492937;
    public static int layout_s = 2131492936;
    public static int layout_r = 2131492935;
    public static int layout_q = 2131492934;
    public static int layout_p = 2131492918;
    public static int layout_o = 2131492917;
    public static int layout_n = 2131492913;
    public static int layout_m = 2131492912;
    public static int layout_l = 2131492907;
    public static int layout_k = 2131492906;
    public static int layout_j = 2131492903;
    public static int layout_i = 2131492902;
    public static int layout_h = 2131492901;
    public static int layout_g = 2131492899;
    public static int layout_f = 2131492898;
    public static int layout_e = 2131492897;
    public static int layout_d = 2131492896;
    public static int layout_c = 2131492895;
    public static int layout_b = 2131492894;
    public static int layout_a = 2131492892;
    /**
     * M takes layout_M's value once at class initialization, which compiles only because layout_M
     * is declared above. Reassigning layout_M later leaves M unchanged.
     */
    public static int M = layout_M;
    /**
     * Most named fields use camelCase for the snake_case resource name; for example,
     * activityAgainstFright copies R.layout.activity_against_fright. activity_chapters,
     * activity_highlights and several dialog fields keep the resource's own spelling.
     */
    public static int activityAgainstFright = offline.study.bible.R.layout.activity_against_fright;
    public static int activityFavorites = offline.study.bible.R.layout.activity_favorites;
    public static int activityHome = offline.study.bible.R.layout.activity_home;
    public static int activitySearch = offline.study.bible.R.layout.activity_search;
    public static int activity_chapters = offline.study.bible.R.layout.activity_chapters;
    public static int activity_highlights = offline.study.bible.R.layout.activity_highlights;
    public static int bookItem = offline.study.bible.R.layout.book_item;
    public static int choiceItem = offline.study.bible.R.layout.choice_item;
    public static int colorSwatchWidget = offline.study.bible.R.layout.color_swatch_widget;
    public static int dialogBookPicker = offline.study.bible.R.layout.dialog_book_picker;
    public static int dialogDelete = offline.study.bible.R.layout.dialog_delete;
    /**
     * dialogDownload copies R.layout.dialog_download_progress, while dialog_download a few lines
     * below copies R.layout.dialog_download. The two names look alike but refer to different
     * layouts.
     */
    public static int dialogDownload = offline.study.bible.R.layout.dialog_download_progress;
    public static int dialogExit = offline.study.bible.R.layout.dialog_exit;
    public static int dialogImport = offline.study.bible.R.layout.dialog_import;
    public static int dialog_download = offline.study.bible.R.layout.dialog_download;
    public static int dialog_rate = offline.study.bible.R.layout.dialog_rate;
    public static int dialog_time = offline.study.bible.R.layout.dialog_time;
    public static int font_choice_item = offline.study.bible.R.layout.font_choice_item;
    public static int font_size_dialog = offline.study.bible.R.layout.font_size_dialog;
    public static int j = layout_j;
    /**
     * Each level field copies the R.layout entry with the same words in snake_case; for example,
     * levelUpTo160 copies level_up_to160 and levelAbove650 copies level_above650. The number is
     * part of the resource name.
     */
    public static int levelAbove650 = offline.study.bible.R.layout.level_above650;
    public static int levelHelpers = offline.study.bible.R.layout.level_helpers;
    public static int levelPetition = offline.study.bible.R.layout.level_petition;
    public static int levelUpTo160 = offline.study.bible.R.layout.level_up_to160;
    public static int levelUpTo210 = offline.study.bible.R.layout.level_up_to210;
    public static int levelUpTo250 = offline.study.bible.R.layout.level_up_to250;
    public static int levelUpTo320 = offline.study.bible.R.layout.level_up_to320;
    public static int levelUpTo450 = offline.study.bible.R.layout.level_up_to450;
    public static int levelUpTo650 = offline.study.bible.R.layout.level_up_to650;
    public static int loadingScreen = offline.study.bible.R.layout.loading_screen;
    public static int notification_collapsed = offline.study.bible.R.layout.notification_collapsed;
    /**
     * notification_collapsed and notification_collapsed_v31 are separate R.layout entries. Because
     * the _v31 suffix is part of the resource name and not a qualifier directory, the Android
     * resource system does not pick between them, and the caller must choose the ID itself.
     */
    public static int notification_collapsed_v31 = offline.study.bible.R.layout.notification_collapsed_v31;
    public static int notification_expanded = offline.study.bible.R.layout.notification_expanded;
    public static int searchHeader = offline.study.bible.R.layout.search_header;
    public static int settingsScreen = offline.study.bible.R.layout.settings_screen;
    public static int spinner_item = offline.study.bible.R.layout.spinner_item;
    public static int verseBottomSheet = offline.study.bible.R.layout.verse_bottom_sheet;
    public static int verseListItem = offline.study.bible.R.layout.verse_list_item;
    public static int verse_item = offline.study.bible.R.layout.verse_item;
    public static int verse_note_dialog = offline.study.bible.R.layout.verse_note_dialog;
    public static int webViewScreen = offline.study.bible.R.layout.web_view_screen;
    /**
     * activitySubscription and activityReader come after the alphabetical run. Their position has
     * no effect, because no named field reads another field of this class.
     */
    public static int activitySubscription = offline.study.bible.R.layout.activity_subscription;
    public static int activityReader = offline.study.bible.R.layout.activity_reader;
}
