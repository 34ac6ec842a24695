/*
 * Builds the settings screen from a preference resource and fills its list preferences (interface
 * language, Bible versions, commentaries, speech language and voice) off the main thread, applying
 * each list on the UI thread only while the fragment is still added. onCreatePreferences looks up
 * the preferences, starts the language, Bible and commentary loaders and attaches click listeners;
 * the text-to-speech engine's onInit callback then starts the audio language and voice lists.
 * onSharedPreferenceChanged, registered from onResume to onPause, turns preference changes into
 * alarm scheduling, locale switches, restarts and realm reopening. Alarm work runs in order on one
 * executor, and permission results come back through onPermissionResult with request code 1 for
 * storage and 20 for notifications.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.ArrayIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.MipmapIds;
import app.base.StringIds;
import app.base.StyleIds;
import app.base.ThemeIds;

import app.ads.ReminderScheduler;
import app.ads.RateDialog;

import app.background.AppUtils;
import app.background.Analytics;
import app.background.BackgroundWorker;
import app.background.Md5Utils;
import app.background.SnackbarHelper;

import app.dialogs.BookDownloadDialogs;
import app.dialogs.FontSizeDialog;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.MenuCompat;
import com.permissionx.guolindev.PermissionX;
import widget.AppRestarter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import offline.study.bible.HomeActivity;
import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.euxbzgrade.SteadJourn;
import offline.study.bible.ui.SearchActivity;
import offline.study.bible.data.RealmManager;
import offline.study.bible.settings.ColorPreference;
import offline.study.bible.widget.LanguageListPreference;

/**
 * The fragment is both the shared-preference change listener and the text-to-speech init listener,
 * so engine startup and preference edits both call back into this one object and share its fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		TextToSpeech.OnInitListener{

	/**
	 * Weak static handle set in onCreatePreferences, so other code can reach the live settings
	 * screen through getInstance without holding a destroyed fragment in memory. getInstance
	 * returns null before the first onCreatePreferences and after the fragment has been collected.
	 */
	private static WeakReference<SettingsFragment> instanceRef;
	/**
	 * Speech engine created in onCreatePreferences and again in onResume when null. onPause shuts
	 * it down and nulls it, so each resume builds a fresh engine and triggers onInit, which
	 * reloads the audio lists.
	 */
	private TextToSpeech tts;
	/**
	 * Last "hour:minute" text read from the verTime preference, with "0:00" replaced by the
	 * scheduler's current time.
	 */
	private String verseTime;
	/**
	 * Set in onAttach and cleared in onDetach. Most methods fall back to the activity's
	 * application context or BibleApplication.getAppContext() when this is null.
	 */
	private Context context = null;
	/**
	 * Read from the "modType" setting with default 1; only the value 2 turns the night mode switch
	 * on in onCreatePreferences.
	 */
	private int modType = 1;
	private final AppUtils helper = AppUtils.INSTANCE;
	private final ReminderScheduler scheduler = ReminderScheduler.INSTANCE;
	private final Analytics analytics = Analytics.INSTANCE;
	private final app.ads.AppUtils featureFlags = app.ads.AppUtils.INSTANCE;

	/**
	 * settingsPrefs is the store returned by helper.getPrefs and holds keys such as modType,
	 * jsinnetBarle, verFreq and extras; defaultPrefs is the PreferenceManager default store, which
	 * holds verTime, yhefmLodging and pref_audio_lang and is the one this fragment listens to.
	 */
	private SharedPreferences settingsPrefs, defaultPrefs;
	private LanguageListPreference biblesPref;
	private ListPreference audioLangPref,audioVoicesPref,languagePref,commentariesPref,dailyVersesPref;
	private SwitchPreferenceCompat rememberPref;
	/**
	 * Set to true around setValue calls made by code rather than by the user. While it is set,
	 * onSharedPreferenceChanged returns early for pref_language and pref_commentaries, so syncing
	 * the shown selection does not change the locale, reopen a realm or restart the app.
	 */
	private boolean suppressListener;

	/**
	 * One worker thread, so color preloading and alarm scheduling run one at a time in the order
	 * they were submitted. onDestroy shuts it down, and every submit first checks isShutdown
	 * because execute on a shut-down executor throws RejectedExecutionException.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private InterfaceLanguageLoader languageLoader;
	private BibleListLoader bibleLoader;
	private AudioLanguageLoader audioLoader;

	private Dialog timeDialog;
	private MaterialTimePicker timePickerDialog;

	/**
	 * Read from the theme in onStart and captured by the row tint listener, so rows attached later
	 * use the same color.
	 */
	private int accentColor;
	/**
	 * True once one of featureFlags.autoStartIntents resolves to an activity on this device; it
	 * decides whether the autostart preference and its category are shown.
	 */
	private boolean hasAutoStartIntent = false;
	private RecyclerView.OnChildAttachStateChangeListener tintListener;

	/**
	 * File chosen for download, kept from requestStoragePermission until request code 1 is granted
	 * and passed to startDownload.
	 */
	private String selectedFile;
	private Activity activity;

	/**
	 * Button that opens the time picker for the daily verse; it is hidden while the verse
	 * frequency is "never", which is the list value "2".
	 */
	private Preference dateFilterPref;

	public SettingsFragment() { }

	/**
	 * Returns the instance recorded by the latest onCreatePreferences, or null when none exists
	 * yet or it has been collected.
	 */
	public static SettingsFragment getInstance() {
		if (instanceRef != null) return instanceRef.get();
		return null;
	}

	@Override
	public void onAttach(Context context) {
		// The activity is cached here because menu handlers, dialogs and permission callbacks use
		// it later, when getActivity may already return null.
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Context fallback order: the attached context, then getContext(), then the application
		// context. Later setup needs a non-null context to read settings.
		if (context == null) {
			context = getContext();
		}
		if (context == null) {
			context = BibleApplication.getAppContext();
		}
		if (settingsPrefs == null) {
			settingsPrefs = helper.getPrefs(context);
		}
		// The deferred provider install is started only when the network check passes, so offline
		// starts skip it.
		if (featureFlags.isNetworkAvailable(context)) {
			helper.installProviderDeferred(context);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the engine only when onPause has nulled it; the new engine calls onInit again,
		// which refreshes the speech language and voice lists.
		if (tts == null) tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
		// defaultPrefs is assigned in onCreatePreferences, which runs during onCreate, so it is
		// normally set by the time this runs. Registering here and unregistering in onPause means
		// preference edits are handled only while the screen is in the foreground.
		if (defaultPrefs != null) {
			defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		shutdownTts(tts);
		// A shut down engine cannot be used again; onResume builds a new one.
		tts = null;
		if (defaultPrefs != null) {
			defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	// Tints the switches and seek bars of the list rows with the accent color
	@Override
	public void onStart() {
		super.onStart();
		// Without a context no accent color can be read, so no tint listener is added and rows
		// keep their default colors.
		if (context != null) {
			accentColor = helper.getThemeColor(context, "oeatethWmnv");
			RecyclerView listView = getListView();
			if (listView != null) {
				helper.setEdgeColor(listView, accentColor);
				// The listener is kept so onStop can remove it, which stops tinting rows on a stopped
				// fragment.
				listView.addOnChildAttachStateChangeListener(tintListener = new RecyclerView.OnChildAttachStateChangeListener() {
					@Override
					public void onChildViewDetachedFromWindow(View view) {}

					@Override
					public void onChildViewAttachedToWindow(View view) {
						// The search walks the row's whole view tree, because the switch or seek
						// bar sits inside the preference's layout rather than being the row
						// itself.
						SwitchCompat switchView = (SwitchCompat) findChildOfType(view, SwitchCompat.class);
						if (switchView != null) {
							// A ColorStateList uses the first state set that matches. The empty
							// set matches every view, so it must come last and acts as the
							// unchecked case.
							int[][] states = {{android.R.attr.state_checked}, new int[0]};
							// The checked track is the accent color at alpha 64 of 255, about a
							// quarter opacity, under a full-accent thumb; unchecked rows use light
							// gray and gray.
							int[] trackColors = {ColorUtils.setAlphaComponent(accentColor, 64), Color.LTGRAY};
							int[] thumbColors = {accentColor, Color.GRAY};
							switchView.setThumbTintList(new ColorStateList(states, thumbColors));
							switchView.setTrackTintList(new ColorStateList(states, trackColors));
						}
						SeekBar seekBar = (SeekBar) findChildOfType(view, SeekBar.class);
						if (seekBar != null) {
							seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
							seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
						}
					}
				});
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a listener added in onStart is removed; with none, the rows were never tinted and
		// there is nothing to undo.
		if (tintListener != null) {
			RecyclerView listView = getListView();
			if (listView != null) {
				listView.removeOnChildAttachStateChangeListener(tintListener);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The engine is shut down before the view goes away; onPause has normally already done
		// this and cleared the field.
		shutdownTts(tts);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops any speech that is still running before releasing the engine, then drops the
		// context so a detached fragment keeps no reference to it.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		context = null;
	}

	@Override
	public void onDestroy() {
		// Releases everything the fragment started: the engine, any time dialog still showing, the
		// three list loaders and the executor. Dismiss errors are caught because the dialog's
		// window may already be gone.
		shutdownTts(tts);
		if (timeDialog != null) {
			try {
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
					timeDialog.cancel();
				}
			} catch (Exception ignored) {}
		}
		if (timePickerDialog != null && timePickerDialog.isVisible()) {
			try {
				timePickerDialog.dismiss();
			} catch (Exception ignored) {}
		}
		// Each loader is cancelled so its onPostExecute does not touch preferences of a destroyed
		// fragment.
		if (audioLoader != null) audioLoader.cancel();
		if (bibleLoader != null) bibleLoader.cancel();
		if (languageLoader != null) languageLoader.cancel();
		// Once the executor is shut down, every later submit in this class is skipped by its
		// isShutdown check.
		if (executor != null && !executor.isShutdown()) executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Depth-first search that returns the first view of the given class in pre-order, checking the
	 * view itself before its children; it returns null for a null view or when nothing matches.
	 */
	private View findChildOfType(View view, Class type) {
		if (view == null) return null;
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findChildOfType(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Fills the speech language list. It holds the fragment weakly so a running task does not keep
	 * a closed screen alive; doInBackground only builds the arrays, and onPostExecute is the only
	 * step that touches the preference.
	 */
	private static class AudioLanguageLoader extends BackgroundWorker {

		private final WeakReference<SettingsFragment> ownerRef;
		private CharSequence[] labels;
		private CharSequence[] values;

		AudioLanguageLoader(SettingsFragment owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		protected Object doInBackground(Object param) {
			SettingsFragment owner = ownerRef.get();
			if (owner == null) return null;
			// buildTtsLocales returns null when the engine supports no locale, which leaves labels
			// null and makes onPostExecute stop early.
			Object[] result = owner.buildTtsLocales();
			if (result != null) {
				labels = (CharSequence[]) result[0];
				values = (CharSequence[]) result[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			SettingsFragment owner = ownerRef.get();
			// Stops without changes when the fragment is gone, detached or without a context, or
			// when no language was found, so the preference keeps its loading placeholder.
			if (owner == null || !owner.isAdded() || owner.getContext() == null
					|| owner.context == null || owner.audioLangPref == null
					|| labels == null || labels.length <= 0) { cancel(); return; }

			try {
				owner.audioLangPref.setEntries(labels);
				owner.audioLangPref.setEntryValues(values);
				owner.audioLangPref.setEnabled(true);
				// The stored value is matched exactly first. If that fails, the part before "_" is
				// used as a prefix: a stored "pt_BR" that is not in the list selects the first
				// value, in label order, that begins with "pt".
				String selected = PreferenceManager.getDefaultSharedPreferences(owner.context).getString(
						"pref_audio_lang", owner.context.getString(StringIds.default_audio_lang));
				boolean found = false;
				for (CharSequence value : values) {
					if (value.toString().equals(selected)) {
						owner.audioLangPref.setValue(value.toString());
						found = true;
						break;
					}
				}
				if (!found) {
					// Match language prefix
					String lang = selected;
					if (lang.contains("_")) lang = lang.split("_")[0];
					for (CharSequence value : values) {
						if (value.toString().startsWith(lang)) {
							owner.audioLangPref.setValue(value.toString());
							break;
						}
					}
				}
			} catch (IllegalStateException e) {
				// IllegalStateException from the preference calls is recorded and the list is left
				// as far as it got; cancel still runs afterwards.
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			cancel();
		}
	}

	/**
	 * Value and label pair used to sort entries by label before splitting them into the two arrays
	 * that ListPreference needs.
	 */
	static class ListEntry implements Comparable {
		private final String value;
		private final String label;

		ListEntry(String value, String label) {
			this.value = value;
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		static String getValueOf(ListEntry entry) {
			return entry.value;
		}

		static String getLabelOf(ListEntry entry) {
			return entry.label;
		}

		@Override
		public int compareTo(Object obj) {
			return compareRank((ListEntry) obj);
		}

		public int compareRank(ListEntry other) {
			return 0;
		}

		/**
		 * Shared by every list sort in this class; it compares labels without regard to case, so
		 * "english" and "English" sort next to each other.
		 */
		public static Comparator labelComparator = new Comparator() {
			public int compareLabels(ListEntry e1, ListEntry e2) {
				return e1.getLabel().toUpperCase().compareToIgnoreCase(e2.getLabel().toUpperCase());
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareLabels((ListEntry) o1, (ListEntry) o2);
			}
		};
	}

	/**
	 * Falls back to the application context and returns when there is none. The language loader
	 * and the voice refresh are started together; the voice list reads pref_audio_lang on its own,
	 * so it does not wait for the language list.
	 */
	private void startAudioLoading(Context context) {
		if (context == null) context = BibleApplication.getAppContext();
		if (context == null) return;

		if (settingsPrefs == null)
			settingsPrefs = helper.getPrefs(context);

		try {
			// A failure to start the loader is recorded, and the voice refresh below still runs.
			audioLoader = new AudioLanguageLoader(this);
			audioLoader.execute();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Initialize voice preferences
		refreshVoices(context);
	}

	/**
	 * Called by the engine once it has finished starting, for the engine built in
	 * onCreatePreferences and for each one rebuilt in onResume; it repairs a missing context and
	 * settings store before the lists are loaded.
	 */
	@Override
	public void onInit(int status) {
		if (context == null) {
			if (activity != null) context = activity.getApplicationContext();
			else context = BibleApplication.getAppContext();
		}
		if (settingsPrefs == null) settingsPrefs = helper.getPrefs(context);
		startAudioLoading(context);
	}

	/**
	 * Fills the interface language list from the resource array through buildInterfaceLanguages,
	 * using the context given at creation, and then selects the entry that matches the stored
	 * yhefmLodging value.
	 */
	private static class InterfaceLanguageLoader extends BackgroundWorker {
		private final WeakReference<SettingsFragment> ownerRef;
		private final Context context;
		private CharSequence[] labels;
		private CharSequence[] values;

		InterfaceLanguageLoader(SettingsFragment owner, Context ctx) {
			ownerRef = new WeakReference<>(owner);
			this.context = ctx;
		}

		@Override
		protected Object doInBackground(Object param) {
			SettingsFragment owner = ownerRef.get();
			if (owner == null) return null;
			Object[] result = owner.buildInterfaceLanguages(context);
			if (result != null) {
				labels = (CharSequence[]) result[0];
				values = (CharSequence[]) result[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			SettingsFragment owner = ownerRef.get();
			if (owner == null || !owner.isAdded() || owner.languagePref == null
					|| owner.getContext() == null || owner.context == null
					|| labels == null || labels.length <= 0) { cancel(); return; }

			try {
				owner.languagePref.setEntries(labels);
				owner.languagePref.setEntryValues(values);
				owner.languagePref.setEnabled(true);
				// The stored language defaults to the device language. Each entry value has any
				// "(x)" group replaced by x before comparing, so "(pt)" and "pt" both match a
				// stored "pt".
				String lang = PreferenceManager.getDefaultSharedPreferences(owner.context).getString(
						"yhefmLodging", Locale.getDefault().getLanguage());
				for (CharSequence value : values) {
					String clean = value.toString().replaceAll("\\(([^)]+)\\)", "$1");
					if (clean.equals(lang)) {
						// The flag brackets setValue so this sync does not run the locale change
						// and restart in onSharedPreferenceChanged.
						owner.suppressListener = true;
						owner.languagePref.setValue(value.toString());
						owner.suppressListener = false;
						break;
					}
				}
			} catch (IllegalStateException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			cancel();
		}
	}

	/**
	 * Shows a single "loading" entry until the loader replaces the list. onSharedPreferenceChanged
	 * ignores that placeholder text if it is ever chosen.
	 */
	private void loadLanguageList(Context context) {
		if (context == null) context = BibleApplication.getAppContext();
		if (context == null) return;

		if (languagePref != null) {
			try {
				languagePref.setEntries(new String[]{context.getString(StringIds.loading)});
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		try {
			languageLoader = new InterfaceLanguageLoader(this, context);
			languageLoader.execute();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	/**
	 * Fills the Bible version list through buildBibleList. Unlike the language loaders, it sets no
	 * selected value; the preference keeps whatever value it already stores.
	 */
	private static class BibleListLoader extends BackgroundWorker {
		private final WeakReference<SettingsFragment> ownerRef;
		private final Context context;
		private CharSequence[] labels;
		private CharSequence[] values;

		BibleListLoader(SettingsFragment owner, Context ctx) {
			ownerRef = new WeakReference<>(owner);
			this.context = ctx;
		}

		@Override
		protected Object doInBackground(Object param) {
			SettingsFragment owner = ownerRef.get();
			if (owner == null) return null;
			Object[] result = owner.buildBibleList(context);
			if (result != null) {
				labels = (CharSequence[]) result[0];
				values = (CharSequence[]) result[1];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			SettingsFragment owner = ownerRef.get();
			// Does not check owner.context, because buildBibleList has already used the context
			// passed in at creation.
			if (owner == null || !owner.isAdded() || owner.biblesPref == null
					|| owner.getContext() == null
					|| labels == null || labels.length <= 0) { cancel(); return; }

			try {
				owner.biblesPref.setEntries(labels);
				owner.biblesPref.setEntryValues(values);
				owner.biblesPref.setEnabled(true);
			} catch (IllegalStateException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			cancel();
		}
	}

	/**
	 * Public so refresh can rebuild the list after files change; a null context does nothing, not
	 * even showing the placeholder.
	 */
	public void loadBibles(Context context) {
		if (context == null) return;
		if (biblesPref != null) {
			try {
				biblesPref.setEntries(new String[]{context.getString(StringIds.loading)});
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		try {
			bibleLoader = new BibleListLoader(this, context);
			bibleLoader.execute();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Turns on dividers between menu groups before inflating. The store and video items stay
		// visible only when the feature flags "str" and "vid" are set, and the intro item is
		// always hidden.
		MenuCompat.setGroupDividerEnabled(menu,true);
		inflater.inflate(MipmapIds.menu_settings, menu);
		MenuItem introItem = menu.findItem(IdIds.action_intro);
		MenuItem storeItem = menu.findItem(IdIds.action_store);
		MenuItem videoItem = menu.findItem(IdIds.action_video);
		if (!featureFlags.hasFeatureFlag(context, "str") ) storeItem.setVisible(false);
		if (!featureFlags.hasFeatureFlag(context, "vid") ) videoItem.setVisible(false);
		introItem.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item logs a "Conf menu" event and most open a screen through the debounced
		// starter; handled items return true, and anything else goes to the superclass.
		int itemId = item.getItemId();
		if (itemId == IdIds.action_favorites) {
			analytics.logEvent("Conf menu","Click","Favorites");
			Intent intent = new Intent(activity, MeetiReturne.class);
			helper.startActivityDebounced(activity, intent);
		} else if (itemId == IdIds.action_notes) {
			analytics.logEvent("Conf menu","Click","Notes");
			Intent intent = new Intent(activity, OverthrTheir.class);
			helper.startActivityDebounced(activity, intent);
		} else if (itemId == IdIds.action_highlights) {
			analytics.logEvent("Conf menu","Click","High");
			Intent intent = new Intent(activity, BenefacUtter.class);
			helper.startActivityDebounced(activity, intent);
		} else if (itemId == IdIds.action_notes_list) {
			analytics.logEvent("Conf menu","Click","Notes");
			Intent intent = new Intent(activity, SearchActivity.class);
			// The shared search query is cleared first, so SearchActivity opens without an earlier
			// search text.
			BibleApplication.searchQuery = "";
			helper.startActivityDebounced(activity, intent);
		} else if (itemId == IdIds.action_feedback) {
			analytics.logEvent("Conf menu","Click","Feedback");
			// The "message/rfc822" type limits the chooser to apps that handle email, and the
			// subject ends with the package name so feedback can be told apart by app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringIds.feedback_email)});
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.feedback_subject)
					+ ": "
					+ context.getPackageName());
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent, getResources().getString(StringIds.send_feedback)));
		} else if (itemId == IdIds.action_store) {
			analytics.logEvent("Conf menu","Click","Store");
			helper.openWebActivity(context,"str");
		} else if (itemId == IdIds.action_video) {
			analytics.logEvent("Conf menu","Click","Video");
			helper.openWebActivity(context,"vid");
		} else if (itemId == IdIds.action_remove_ads) {
			analytics.logEvent("Conf menu","Click","Remove ads");
			String clientId = context.getResources().getString(StringIds.client_id);
			// The SteadJourn screen opens only when the client_id string resource is non-empty;
			// otherwise the click is logged and nothing else happens.
			if (!clientId.isEmpty()) {
				Intent intent = new Intent(activity, SteadJourn.class);
				helper.startActivityDebounced(activity, intent);
			}
		} else if (itemId == IdIds.action_home) {
			analytics.logEvent("Conf menu","Click","Home");
			Intent intent = new Intent(activity, HomeActivity.class);
			helper.startActivityDebounced(activity, intent);
		} else if (itemId == android.R.id.home) {
			// Finishes the activity and still passes the item to the superclass, unlike the other
			// items, which return true directly.
			helper.finishSafely(activity);
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		// Recorded first, so getInstance already returns this fragment while the rest of setup
		// runs.
		instanceRef = new WeakReference<>(this);
		int themeId = ThemeIds.preferences;
		setHasOptionsMenu(true);
		// A zero resource id would fail to inflate, so the preference hierarchy is added only for
		// a real id; later findPreference calls then return null and each use is guarded.
		if (themeId != 0) addPreferencesFromResource(themeId);
		if (context == null) {
			context = BibleApplication.getAppContext();
		}
		if (settingsPrefs == null) {
			settingsPrefs = helper.getPrefs(context);
		}
		if (settingsPrefs != null) {
			modType = settingsPrefs.getInt("modType", 1);
		}

		// Must be set here, before onResume, because onResume registers the change listener on
		// this store only when it is non-null.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		dateFilterPref = findPreference("btnDateFilter");
		Preference autostartPref = findPreference("pref_perm_autostart");
		dailyVersesPref = findPreference("pref_daily_verses");
		audioLangPref = findPreference("pref_audio_lang");
		audioVoicesPref = findPreference("pref_audio_voices");
		languagePref = findPreference("pref_language");
		commentariesPref = findPreference("pref_commentaries");
		biblesPref = findPreference("pref_bibles");
		rememberPref = findPreference("pref_remember");

		loadLanguageList(context);

		// The Bible list loads only when the "las_biblias" setting is 1. Its default is the
		// default_bibles_flag string parsed as an int, or 0 when that string does not parse;
		// otherwise the preference is hidden.
		if (settingsPrefs != null && settingsPrefs.getInt("las_biblias",
				helper.parseIntOrDefault(context.getResources().getString(StringIds.default_bibles_flag), 0)) == 1) {
			loadBibles(context);
		} else {
			if (biblesPref != null) biblesPref.setVisible(false);
		}

		initCommentaries(context);

		// After onDestroy has shut the executor down, the rest of setup is skipped, including the
		// listeners below.
		if (executor.isShutdown()) return;
		// Color preloading is queued on the single executor, so it runs before any alarm work
		// queued later in this fragment's life.
		executor.execute(this::preloadThemeColors);
		if (audioLangPref != null) {
			try {
				// Both audio lists show "loading" until onInit builds the engine's language and
				// voice lists.
				audioLangPref.setEntries(new String[]{context.getString(StringIds.loading)});
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		if (audioVoicesPref != null) {
			try {
				audioVoicesPref.setEntries(new String[]{context.getString(StringIds.loading)});
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		if (languagePref != null) {
			languagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					// Before the list dialog opens, the shown selection is moved back to the
					// stored yhefmLodging language, using the same bracket-stripping match as the
					// loader. Returning false lets the preference go on to open its dialog.
					String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("yhefmLodging",Locale.getDefault().getLanguage());
					for(CharSequence value: languagePref.getEntryValues()) {
						String cleanValue = value.toString().replaceAll("\\(([^)]+)\\)", "$1");
						if( cleanValue.equals(lang) ){
							suppressListener = true;
							languagePref.setValue(value.toString());
							suppressListener = false;
							break;
						}
					}
					return false;
				}
			});
		}

		if (audioLangPref != null) {
			audioLangPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// When no speech language has been saved yet, the default_audio_lang string is
					// preselected before the dialog opens.
					if (defaultPrefs.getString("pref_audio_lang", null) == null) {
						audioLangPref.setValue(getString(StringIds.default_audio_lang));
					}
					return false;
				}
			});
		}

		SwitchPreferenceCompat nightModePref = findPreference("pref_night_mode");
		SwitchPreferenceCompat showSecondBiblePref = findPreference("pref_show_second_bible");
		// The night mode switch mirrors modType 2. The change listener is registered only in
		// onResume, so setting the switch here does not trigger the mode switch in
		// onSharedPreferenceChanged.
		if (modType == 2 && nightModePref != null) {
			nightModePref.setChecked(true);
		} else if (nightModePref != null) {
			nightModePref.setChecked(false);
		}

		// Without the "ver" flag the version list is hidden even if loadBibles has already started
		// filling it.
		if (!featureFlags.hasFeatureFlag(context, "ver")) {
			if (biblesPref != null) { biblesPref.setVisible(false); }
		}

		// jsinnetBarle defaults to true. The second-Bible switch is shown only on tablet layouts
		// and set from jsinnetBarle; on phones it is hidden with a default of false.
		boolean showSecondBible = settingsPrefs.getBoolean("jsinnetBarle", true);
		if (BibleApplication.tabletLayout) {
			if (showSecondBible && showSecondBiblePref != null) {
				showSecondBiblePref.setChecked(true);
			} else if (showSecondBiblePref != null) {
				showSecondBiblePref.setChecked(false);
			}
		} else if (showSecondBiblePref != null) {
			showSecondBiblePref.setDefaultValue(false);
			showSecondBiblePref.setVisible(false);
		}

		if (rememberPref != null) {
			// The reminder switch shows as on below Android 13, where no notification permission
			// exists, and on newer versions only when POST_NOTIFICATIONS is granted.
			rememberPref.setChecked(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) || PermissionX.isGranted(context, "android.permission.POST_NOTIFICATIONS"));
		}

		// On Android 13 and up without notification permission, the daily verse list is forced to
		// the "Never" value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionX.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
			if (dailyVersesPref != null) {
				dailyVersesPref.setValue("2"); // "Never"
			}
		}

		// Check for vendor auto-start/permission activities
		Intent autoStartIntent = null;
		// The first vendor intent that resolves to an activity wins; the others are not checked.
		for (Intent intent : featureFlags.autoStartIntents) {
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				autoStartIntent = intent;
				hasAutoStartIntent = true;
				break;
			}
		}

		// Show/hide based on whether a vendor-specific setting exists
		if (autostartPref != null) autostartPref.setVisible(hasAutoStartIntent);

		if (autostartPref != null && hasAutoStartIntent) {
			final Intent intent = autoStartIntent;
			// Each click launches the intent found above; the lambda keeps that intent, not the
			// loop variable.
			autostartPref.setOnPreferenceClickListener(preference -> {
				onAutostartClicked(intent, preference);
				return true;
			});
		}

		// A new engine is built for every created view; its onInit callback starts the speech
		// language and voice loading.
		tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");

		analytics.logScreen(activity,"Settings");

		// The date filter is set up only when both preferences exist and a frequency value is
		// stored.
		if (dateFilterPref != null && dailyVersesPref != null && dailyVersesPref.getValue() != null) {

			// verFreq holds the word form written by applyDailyVerse, so "never" here matches list
			// value "2".
			if (settingsPrefs.getString("verFreq", "day").equals("never")) {
				dateFilterPref.setVisible(false);
			}

			// Set a listener on the button to open the date and time dialog
			dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Returns false so the preference's own click handling still runs after the
					// picker is opened.
					showTimePicker(context);
					return false;
				}
			});
		}

		Preference subPref = findPreference("pref_subscribe");

		if (subPref != null) {
			subPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					analytics.logEvent("Preferences","Button","Subscribe");
					// Subscribe opens the same SteadJourn screen as the "remove ads" menu item,
					// but without the client_id check.
					Intent intent = new Intent(activity, SteadJourn.class);
					helper.startActivityDebounced(activity, intent);
					return true;
				}
			});
		}

		Preference textSizePref = findPreference("pref_text_size");
		if (textSizePref != null) {
			textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

				public boolean onPreferenceClick(Preference preference) {
					// The activity's simple class name is passed along, or "Unknown" when the
					// fragment has no activity.
					String activityName = (activity != null) ? activity.getClass().getSimpleName() : "Unknown";
					FontSizeDialog.INSTANCE.showFontDialog(context, 1, 1, 1, 1, "", 7, activityName);
					return true;
				}
			});
		}

		Preference deleteHistoryPref = findPreference("pref_delete_history");
		if (deleteHistoryPref != null) {
			deleteHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

				public boolean onPreferenceClick(Preference preference) {
					analytics.logEvent("Preferences","Button","pwnjouOwtfh");
					// apply() updates the in-memory store at once, so the read below already sees
					// the key removed and the snackbar shows.
					SharedPreferences.Editor editor = settingsPrefs.edit();
					editor.remove("wchilioDkms");
					editor.apply();
					if (settingsPrefs.getStringSet("wchilioDkms", new HashSet<>()).isEmpty()) {
						SnackbarHelper.INSTANCE.showMessage(context,
								requireView(),
								context.getResources().getString(StringIds.history_deleted),"LONG",5);
					}

					return true;
				}
			});
		}

		// Hide Permissions category on devices without vendor-specific settings
		if (autostartPref != null && !autostartPref.isVisible()) {
			PreferenceCategory permissionsCategory = findPreference("pref_permissions");
			if (permissionsCategory != null) permissionsCategory.setVisible(false);
		}

	}

	/**
	 * Starts from the stored verTime, or the current time when it is missing or "0:00". Android
	 * 6.0 gets a custom dialog with 12-hour spinners; every other version gets a 24-hour
	 * MaterialTimePicker.
	 */
	private void showTimePicker(Context context) {
		if (context==null) return;

		verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", scheduler.currentTimeString());
		if (verseTime.equals("0:00")) {
			verseTime = scheduler.currentTimeString();
		}

		int defaultHour = 0, defaultMinute = 0;
		String[] timeParts = verseTime.split(":");
		// Missing or unparsable parts fall back to 0. For example, "7:30" gives hour 7 and minute
		// 30, and "7" alone gives hour 7 and minute 0.
		if (timeParts.length > 1) defaultMinute = helper.parseIntOrDefault(timeParts[1], 0);
		if (timeParts.length > 0) defaultHour = helper.parseIntOrDefault(timeParts[0], 0);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			String ampm = "AM";

			// Converts to 12-hour form for the spinners: a stored "15:05" becomes hour 3 with PM.
			if (defaultHour > 12) {
				defaultHour -= 12;
				ampm = "PM";
			}

			// Zero-padding makes the preset text equal the adapter items, so getPosition finds
			// them: hour 3 becomes "03" and minute 5 becomes "05".
			String strDefaultHour = ( defaultHour < 10 ) ? "0" + defaultHour : String.valueOf(defaultHour);
			String strDefaultMinute = ( defaultMinute < 10 ) ? "0" + defaultMinute : String.valueOf(defaultMinute);

			ArrayList<String> hour = new ArrayList<>();//initiate an ArrayList to accept elements in it
			// The hour list runs from "00" to "12" (13 items) and the minute list from "00" to
			// "59" (60 items), all two digits wide.
			for (int i = 0; i <= 12; i++) {
				String x = Integer.toString(i);//recast into string before storage into array as string
				if (i < 10) {
					x = "0" + x;
				}
				hour.add(x);
			}
			ArrayAdapter<String> hourAdapter =
					new ArrayAdapter<>(context, LayoutIds.spinner_item,hour);

			ArrayList<String> minute = new ArrayList<>();//initiate an ArrayList to accept elements in it
			for (int i = 0; i <= 59; i++) {
				String x = Integer.toString(i);//recast into string before storage into array as string
				if (i < 10) {
					x = "0" + x;
				}
				minute.add(x);
			}
			ArrayAdapter<String> minuteAdapter =
					new ArrayAdapter<>(context, LayoutIds.spinner_item,minute);

			ArrayList<String> ampmArray = new ArrayList<>();
			ampmArray.add("AM");
			ampmArray.add("PM");
			ArrayAdapter<String> ampmAdapter =
					new ArrayAdapter<>(context, LayoutIds.spinner_item,ampmArray);

			timeDialog = new Dialog(context, StyleIds.time_dialog);

			timeDialog.setCancelable(true);

			ConstraintLayout timeLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(LayoutIds.dialog_time,null);

			TextView hourLabel = timeLayout.findViewById(IdIds.hour_label);
			if( hourLabel != null ){
				// The labels and the OK button use the same theme color as the list rows.
				hourLabel.setTextColor(helper.getThemeColor(context,"oeatethWmnv"));
			}
			TextView minuteLabel = timeLayout.findViewById(IdIds.minute_label);
			if( minuteLabel != null ){
				minuteLabel.setTextColor(helper.getThemeColor(context,"oeatethWmnv"));
			}

			// Hour selector
			Spinner hourSpinner = timeLayout.findViewById(IdIds.hour_spinner);
			hourSpinner.setAdapter(hourAdapter);
			// Minute selector
			Spinner minuteSpinner = timeLayout.findViewById(IdIds.minute_spinner);
			minuteSpinner.setAdapter(minuteAdapter);
			// AM/PM selector
			Spinner ampmSpinner = timeLayout.findViewById(IdIds.ampm_spinner);
			ampmSpinner.setAdapter(ampmAdapter);

			// Preset initial values
			hourSpinner.setSelection(hourAdapter.getPosition(strDefaultHour));
			minuteSpinner.setSelection(minuteAdapter.getPosition(strDefaultMinute));
			ampmSpinner.setSelection(ampmAdapter.getPosition(ampm));

			Button cancel = timeLayout.findViewById(IdIds.cancel_button);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( timeDialog != null && timeDialog.isShowing() ){
						timeDialog.dismiss();
					}
				}
			});

			Button ok = timeLayout.findViewById(IdIds.ok_button);
			if( ok != null ){
				ok.setTextColor(helper.getThemeColor(context,"oeatethWmnv"));
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String selectedHour = hourSpinner.getSelectedItem().toString();
						int validHour = helper.parseIntOrDefault(selectedHour, 1);
						String selectedAmPm = ampmSpinner.getSelectedItem().toString();
						// Back to 24-hour form. For example 03 with PM becomes 15 and 12 with PM stays
						// 12. An unparsable hour counts as 1.
						if (selectedAmPm.equals("PM")) { validHour = validHour % 12 + 12; }
						// The minute is passed as spinner text, so it keeps its zero padding,
						// while the hour is an unpadded 24-hour number: 03 PM with minute 05 saves
						// "15:05".
						applyDailyVerse(context, dailyVersesPref, String.valueOf(validHour), minuteSpinner.getSelectedItem().toString());
						if( timeDialog != null && timeDialog.isShowing() ){
							timeDialog.dismiss();
						}
					}
				});
			}

			timeDialog.setContentView(timeLayout);

			// Set the dialog width to match the screen and height to wrap the content
			if ( timeDialog.getWindow() != null ){
				timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// The dialog is built but not shown when the activity is gone or finishing, since
			// showing it there would fail.
			if (activity == null || activity.isFinishing()) return;

			timeDialog.show();

		} else {
			// The picker opens at the stored time in 24-hour clock mode; its value is read only in
			// the positive-button callback.
			timePickerDialog = new MaterialTimePicker.Builder()
					.setTheme(StyleIds.time_picker)
					.setTimeFormat(TimeFormat.CLOCK_24H)
					.setHour(defaultHour)
					.setMinute(defaultMinute)
					.setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
					.setTitleText(context.getString(StringIds.time_picker_title))
					.build();

			// Only the positive button schedules anything; closing the picker any other way
			// changes nothing.
			timePickerDialog.addOnPositiveButtonClickListener(v -> onTimePicked(v));

			if (activity == null || activity.isFinishing()) return;

			timePickerDialog.show(getParentFragmentManager(), "dxiraJubil");
		}
	}

	private void onTimePicked(View v) {
		// timePickerDialog is the picker that was just confirmed, so its hour and minute are the
		// user's choice; no TimePicker view exists here, so null is passed.
		onTimeSet(null, timePickerDialog.getHour(), timePickerDialog.getMinute());
	}

	/**
	 * Maps the list value to a frequency word, saves it with the time and schedules the alarm.
	 * Example: list value "1" with hour "7" and minute "05" stores verFreq "week" and verTime
	 * "7:05" and schedules "7:05" weekly. Without a context, preference or stored value, nothing
	 * is saved.
	 */
	private void applyDailyVerse(Context ctx, ListPreference frequencyPref, String hourOfDay, String minuteOfHour) {
		if ( ctx == null ) ctx = BibleApplication.getAppContext();

		if(ctx == null || frequencyPref == null || frequencyPref.getValue() == null) return;

		String frequency = frequencyPref.getValue();

		switch( frequency ){
			case "0":
				frequency = "day";
				analytics.logEvent("Alarm","Set","day");
				break;
			case "0.5":
				frequency = "2days";
				analytics.logEvent("Alarm","Set","2days");
				break;
			case "1":
				frequency = "week";
				analytics.logEvent("Alarm","Set","week");
				break;
			case "1.5":
				frequency = "2weeks";
				analytics.logEvent("Alarm","Set","2weeks");
				break;
			case "-1":
				frequency = "half";
				analytics.logEvent("Alarm","Set","half");
				break;
			case "2":
				frequency = "never";
				analytics.logEvent("Alarm","Set","never");
				break;
			// An unknown list value stores an empty frequency and logs no event, but the time is
			// still saved and the alarm is still scheduled with that empty frequency.
			default:
				frequency = "";
				break;
		}
		if (settingsPrefs == null) settingsPrefs = helper.getPrefs(ctx);
		if (settingsPrefs != null) {
			// isAlarm and verFreq go to the app settings store, while verTime goes to the default
			// store, which is where showTimePicker and the daily verse listener read it from.
			settingsPrefs.edit().putInt("isAlarm", 1).putString("verFreq", frequency).apply();
			defaultPrefs.edit().putString("verTime", hourOfDay+":"+minuteOfHour).apply();
		}
		// Scheduling runs on the single executor after the values are saved. Nothing is scheduled
		// once the executor has shut down in onDestroy.
		if (!executor.isShutdown()) {
			final String freq = frequency;
			final Context finalCtx = ctx;
			executor.execute(() -> scheduleVerseNotification(hourOfDay, minuteOfHour, finalCtx, freq));
		}
	}
	/**
	 * Runs on the executor thread and passes the joined "hour:minute" text, the frequency word and
	 * the verTime key on to the scheduler.
	 */
	private void scheduleVerseNotification(String hourOfDay, String minuteOfHour, Context ctx, String freq) {
		scheduler.scheduleAlarm(hourOfDay + ":" + minuteOfHour, ctx, freq,
				"notifications.VerseNotificationReceiver", 1, "verTime", true);
	}

	/**
	 * Also the positive-button path of the MaterialTimePicker. The permission request does not
	 * wait for an answer, so the alarm is saved and scheduled at once; a later grant with code 20
	 * schedules it again through onPermissionGranted.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		if (featureFlags.hasPermission(context, "android.permission.POST_NOTIFICATIONS") &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				!PermissionX.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
			if (this.getActivity() != null) {
				this.requestPermission(getActivity(),"POST_NOTIFICATIONS", 20);
			}
		}

		// The picker gives plain ints, so 7:05 is stored as "7:5", without the padding the spinner
		// dialog keeps.
		applyDailyVerse(context, dailyVersesPref, String.valueOf(hourOfDay), String.valueOf(minuteOfHour));
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Runs only for changes in defaultPrefs while the fragment is resumed. The language and
		// commentary branches return early, so they must stay the last ones checked.
		if (settingsPrefs == null) settingsPrefs = helper.getPrefs(context);

		if (prefs != null) {
			if (key.equals("pref_font_type")) {
				// A new font type drops the cached typefaces so text is built again with the
				// chosen font.
				helper.clearTypefaceCache();
			}

			if (key.equals("pref_color")) {
				helper.clearColorCache();

				// Recreate the activity shortly after the change
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					recreateActivity();
				}, 100);
			}

			// Handle permission request, scheduling alarm, and updating UI
			if (key.equals("pref_remember") && rememberPref != null) {
				// On Android 13 and up, turning reminders on or off first asks for notification
				// permission when it is declared and not yet granted.
				if (featureFlags.hasPermission(context, "android.permission.POST_NOTIFICATIONS") &&
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
						!PermissionX.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
					if (this.getActivity() != null) {
						this.requestPermission(getActivity(), "POST_NOTIFICATIONS", 20);
					}
				}

				// The new switch state decides whether the reminder is scheduled or cancelled on
				// the executor; the remember cache is reset right after submitting, which can be
				// before that task runs.
				boolean remember = prefs.getBoolean("pref_remember", true);
				if (remember) {
					if (!executor.isShutdown()) executor.execute(this::enableRemember);
				} else {
					if (!executor.isShutdown()) executor.execute(this::cancelRemember);
				}
				featureFlags.resetRememberCache();
			}

			if (key.equals("pref_night_mode")) {
				analytics.logEvent("Preferences","Action","NightMode");
				// Uses the modType read in onCreatePreferences, not a fresh value.
				helper.setModeAndOpen(context, modType,"Settings");
			}
			if (key.equals("pref_show_second_bible")) {
				if (settingsPrefs != null) {
					boolean showSecondBible = settingsPrefs.getBoolean("jsinnetBarle", true);
					// Flips jsinnetBarle on every change of the switch instead of copying its
					// value. Both must start in the same state to stay in step; onCreatePreferences
					// sets the switch from jsinnetBarle.
					if (showSecondBible) {
						settingsPrefs.edit().putBoolean("jsinnetBarle", false).apply();
					} else {
						settingsPrefs.edit().putBoolean("jsinnetBarle", true).apply();
					}
				}
			}

			// While BibleApplication.languageChanged is set, speech language and voice changes are
			// ignored, so writes made during a language change do not rebuild the voice list.
			if (key.equals("pref_audio_lang") && !BibleApplication.languageChanged) {
				refreshVoices(context);
			}

			if (key.equals("pref_audio_voices") && audioVoicesPref != null && !BibleApplication.languageChanged) {
				// The chosen voice value is written back through putTrimmedString under the same
				// key.
				helper.putTrimmedString(prefs, audioVoicesPref.getValue(), "pref_audio_voices");
		    }

			if (key.equals("pref_daily_verses") && dailyVersesPref != null && dailyVersesPref.getValue() != null) {

					// Handle permission request, scheduling alarm, and updating UI
					if (featureFlags.hasPermission(context, "android.permission.POST_NOTIFICATIONS") &&
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
							!PermissionX.isGranted(context, "android.permission.POST_NOTIFICATIONS")) {
						if (this.getActivity() != null) {
							this.requestPermission(getActivity(), "POST_NOTIFICATIONS", 20);
						}
					}
					// The new frequency is applied with the time already stored; split gives hour
					// and minute text, and a stored time without ":" schedules nothing.
					verseTime = prefs.getString("verTime", scheduler.currentTimeString());
					if (verseTime.equals("0:00")) {
						verseTime = scheduler.currentTimeString();
					}

					String[] result = verseTime.split(":"); // verses hour:minute

					if (result.length > 1) {
						applyDailyVerse(context, dailyVersesPref, result[0], result[1]);
					}

					if (dateFilterPref != null) {
						// Showing the time button depends on the raw list value, where "2" means
						// never.
						dateFilterPref.setVisible(!dailyVersesPref.getValue().equals("2"));
					}
			}


			if(key.equals("pref_language")){
				// Returns from the whole listener, which is safe only because no later branch
				// needs to run for this key.
				if (suppressListener) return;
				if( languagePref.getEntry() != null ){
					String newLang = languagePref.getValue();
					// Guard against the placeholder entry
					String loading = context.getResources().getString(StringIds.loading);
					// Selecting the "loading" placeholder would store it as a language, so it is
					// ignored.
					if (newLang.equals(loading)) return;
					// For a value containing "zh", the region saved in gfieldsSought is "cn" when
					// the value contains the chinese_simplified text and "tw" otherwise.
					if( newLang.contains("zh") ){
						String region;
						if( newLang.contains(context.getResources().getString(StringIds.chinese_simplified))){
							region = "cn";
						} else {
							region = "tw";
						}
						settingsPrefs.edit().putString("gfieldsSought", region).apply();
					}
					if (context == null) {
						if (activity != null) context = activity.getApplicationContext();
						else context = BibleApplication.getAppContext();
					}
					// The language is saved before the cached locale is cleared and applied, so
					// the restart reads the new value.
					prefs.edit().putString("yhefmLodging", newLang).apply();
					helper.clearCachedLocale();
					helper.applyLocale(context, helper.getLocale(context));
					helper.showToast(context, context.getString(StringIds.language_changed), Toast.LENGTH_LONG, Gravity.CENTER);
					// The restart is posted 1.5 seconds later, after the language-changed toast
					// has been shown.
					new Handler(Looper.getMainLooper()).postDelayed(() -> {
						AppRestarter.restart(BibleApplication.getAppContext());
					}, 1500);
				}
			}

			if(key.equals("pref_commentaries")){
				// The shared flag also covers this branch, since setupCommentariesListener sets it
				// around its own setValue.
				if (suppressListener) return;
				if( commentariesPref.getEntry() != null ){
					String newPref = commentariesPref.getValue();
					// The first entry turns commentaries off
					String off = context.getResources().getString(StringIds.commentaries_off);
					// The first entry's text equals commentaries_off, so choosing it turns
					// comments off and keeps the stored "extras" selection.
					if (newPref.equals(off)) {
						settingsPrefs.edit().putBoolean("showComments", false).apply();
						helper.showToast(context, context.getResources().getString(StringIds.commentaries_disabled), Toast.LENGTH_LONG, Gravity.CENTER);
						return;
					}
					// The key is built from the stored cipher and the decoded package key, then
					// the realm "<selection>.extras" is opened with it. The result replaces
					// BibleApplication.realmExtras.
					settingsPrefs.edit().putString("extras",newPref).apply();
					RealmManager realmManager = RealmManager.INSTANCE;
					String extCipher = realmManager.getKeyCipher();
					String decodedExt = helper.decodeBase64ToString(helper.decryptPackageKey());
					String decodedPwExtras = helper.decryptRc4(extCipher, decodedExt);
					BibleApplication.realmExtras = realmManager.openRealm(decodedPwExtras,context, newPref + ".extras");
					helper.showToast(context, context.getResources().getString(StringIds.commentary_changed), Toast.LENGTH_LONG, Gravity.CENTER);
				}
			}

		}
	}

	/**
	 * Voice lookup can be slow, so buildVoiceList runs on a new thread. Without an engine there
	 * are no voices to offer and the voice list is hidden.
	 */
	private void refreshVoices(Context ctx) {
		if (ctx == null) return;
		if (tts != null) {
			new Thread(() -> buildVoiceList(ctx)).start();
		} else if (audioVoicesPref != null) {
			audioVoicesPref.setVisible(false);
		}
	}

	/**
	 * Code 1 starts the download of the file kept by requestStoragePermission. Code 20 reschedules
	 * the reminder and daily verse alarms on the executor, each only when its feature is enabled.
	 */
	public void onPermissionGranted(int requestCode, String perm) {
		analytics.logEvent("Permission", perm, "Yes");
		if (settingsPrefs == null) settingsPrefs = helper.getPrefs(context);

		switch (requestCode) {
			case 1:
				BookDownloadDialogs.INSTANCE.startDownload(selectedFile);
				break;

			case 20:
				if (featureFlags.isRememberEnabled(context)) {
					if (!executor.isShutdown()) executor.execute(this::scheduleRememberAlarm);
				}
				if (featureFlags.isDailyVersesEnabled(context)) {
					if (!executor.isShutdown()) executor.execute(this::scheduleDailyVerse);
				}
				break;
		}
	}

	/**
	 * Runs on the executor thread and reads the fragment's context field when it runs.
	 */
	private void scheduleRememberAlarm() {
		scheduler.scheduleRemember(context, false);
	}

	private void scheduleDailyVerse() {
		scheduler.scheduleVerseAlarm(context);
	}

	/**
	 * Uses the context passed in, not the field, and shows no toast when it is null.
	 */
	public void onPermissionDenied(Context context, String perm) {
		analytics.logEvent("Permission", perm, "No");
		if (context != null) {
			helper.showToast(context, context.getString(StringIds.permission_denied), Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	public void openBibleDownload(Context context, String version) {
		// While the downloadRunning flag is set, only the busy toast is shown.
		if (!BibleApplication.downloadRunning) {
			if (context == null) {
				context = BibleApplication.getAppContext();
			}
			String packageName = context.getPackageName();
			// getFilesPath is joined directly with the file name, so it is expected to end with a
			// separator.
			File zipFile = helper.getFileIfExists(BibleApplication.getFilesPath(), packageName + "." + version, "zip");

			if (zipFile != null) {
				// Field 3 of the version's stored entry is its MD5. An empty checksum skips
				// verification, so the zip counts as usable.
				String md5 = helper.getPrefEntryField(context, version, 3);
				if (!md5.isEmpty() && !Md5Utils.matchesMd5(md5, zipFile)) {
					// Corrupted zip — delete it and its description
					helper.deleteFileWithExtension(BibleApplication.getFilesPath() + packageName + "." + version, "zip");
					helper.deleteFileWithExtension(BibleApplication.getFilesPath() + packageName + "." + version, "txt");
					zipFile = null; // treat as no zip
				}
			}

			// A valid zip or an existing realm file means the version is on the device, so the
			// dialog offers to open it. Otherwise a download is offered only when online and an
			// activity can supply the prompt text.
			if (zipFile != null || helper.fileExists(BibleApplication.getFilesPath(), context.getPackageName() + "." + version, "realm")) {
				Context ctx = activity != null ? activity : context;
				String message = ctx.getString(StringIds.open_bible_prompt);
				RateDialog.INSTANCE.showDownloadDialog(context, version, message);
			} else {
			    if (app.ads.AppUtils.INSTANCE.isNetworkAvailable(context)) {
				    if (activity != null) {
						RateDialog.INSTANCE.showDownloadDialog(context, version, activity.getString(StringIds.download_prompt));
					} else {
						helper.showToast(context, context.getString(StringIds.download_unavailable), Toast.LENGTH_LONG, Gravity.CENTER);
					}
				} else {
					helper.showToast(context, context.getString(StringIds.no_connection), Toast.LENGTH_LONG, Gravity.CENTER);
				}
			}
		} else {
			helper.showToast(context, context.getString(StringIds.download_busy), Toast.LENGTH_LONG, Gravity.CENTER);
		}
	}

	private boolean onAutostartClicked(Intent intent, Preference pref) {
		if (settingsPrefs != null) {
			// chinesePermission is stored as 1 before launching, so it is saved even when both
			// launches fail.
			settingsPrefs.edit().putInt("chinesePermission", 1).apply();
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			try {
				// If the vendor screen cannot start, the battery optimization settings screen is
				// tried next, and a second failure is only recorded.
				Intent batterySettings = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				startActivity(batterySettings);
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		}
		return true;
	}

	/**
	 * Opened from buildVoiceList when the engine returns no voice set. It starts only while the
	 * fragment is added, because the intent needs an activity.
	 */
	private void openTtsDataInstall() {
		try {
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			if (getActivity() != null && isAdded())
				getActivity().startActivity(installIntent);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Same call as scheduleRememberAlarm; it is reached from the reminder switch rather than from
	 * a permission grant.
	 */
	private void enableRemember() {
		scheduler.scheduleRemember(context, false);
	}

	private void cancelRemember() {
		// Cancels by scheduling with the "never" frequency, using the rememberTime key.
		scheduler.scheduleAlarm("00:00", context, "never", "notifications.VerseNotificationReceiver",3,"rememberTime", true);
	}

	/**
	 * Takes the engine as a parameter and does not clear the field; onPause nulls it itself.
	 */
	private void shutdownTts(TextToSpeech tts) {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	private void recreateActivity() {
		if (getActivity() != null) {
			getActivity().recreate();
		}
	}

	/**
	 * Runs on the executor thread, which keeps color preloading off the main thread. getContext()
	 * can be null if the fragment is detached by then.
	 */
	private void preloadThemeColors() {
		ColorPreference colorPref = findPreference("pref_color");
		if (colorPref != null) {
			colorPref.preloadColors(getContext());
		}
	}

	/**
	 * Keeps the current voice when it is still in the new list. Otherwise it picks the engine's
	 * current voice for the stored language, matched by the "name;" prefix of each value, and
	 * falls back to the first value in label order. buildVoiceList posts this only for a non-empty
	 * list, so values[0] exists.
	 */
	private void updateVoicePref(CharSequence[] labels, CharSequence[] values, Context ctx) {
		if (!isAdded() || getActivity() == null || audioVoicesPref == null) return;

		audioVoicesPref.setEntries(labels);
		audioVoicesPref.setEntryValues(values);
		audioVoicesPref.setEnabled(true);

		String selected = audioVoicesPref.getValue();
		if (selected != null && audioVoicesPref.findIndexOfValue(selected) != -1) return;

		String defaultVoice = values[0].toString();
		if (tts != null) {
			try {
				String langCode = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
						"pref_audio_lang", getString(StringIds.default_audio_lang));
				// Language codes are stored with "_", as Locale.toString gives them, so they are
				// turned into a tag: "pt_BR" becomes "pt-BR".
				tts.setLanguage(Locale.forLanguageTag(langCode.replace('_', '-')));
				Voice currentVoice = tts.getVoice();
				if (currentVoice != null) {
					String voiceName = currentVoice.getName();
					for (CharSequence value : values) {
						// Values begin with the voice name followed by ";", so the prefix matches
						// the full name only: "ab" does not match a value for "abc".
						if (value.toString().startsWith(voiceName + ";")) {
							defaultVoice = value.toString();
							break;
						}
					}
				}
			} catch (IllegalStateException ignored) {}
		}
		audioVoicesPref.setValue(defaultVoice);
	}

	private void buildVoiceList(Context ctx) {
		List<ListEntry> voiceEntries = new ArrayList<>();
		try {
			// Keeps only voices whose locale starts with the language part of pref_audio_lang: a
			// stored "en_GB" keeps every voice whose locale begins with "en".
			Set<Voice> voiceSet = tts.getVoices();
			if (voiceSet != null) {
				for (Voice voice : voiceSet) {
					String voiceLabel = voice.getName();
					String lang = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
							"pref_audio_lang", getString(StringIds.default_audio_lang));
					if (lang.contains("_")) lang = lang.split("_")[0];
					if (voice.getLocale().toString().startsWith(lang)) {
						// The value joins name, locale, quality, latency, network need and
						// features with ";"; the name stays first so updateVoicePref can match it.
						String voiceValue = voiceLabel + ";" + voice.getLocale() + ";"
								+ voice.getQuality() + ";" + voice.getLatency() + ";"
								+ voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
						// The label is the locale's display name with its first letter
						// capitalized, or the voice name when the display name is empty.
						voiceLabel = voice.getLocale().getDisplayName().trim();
						if (!voiceLabel.isEmpty())
							voiceLabel = voiceLabel.substring(0, 1).toUpperCase() + voiceLabel.substring(1);
						else
							voiceLabel = voice.getName();
						voiceEntries.add(new ListEntry(voiceValue, voiceLabel));
					}
				}
			} else if (getActivity() != null) {
				getActivity().runOnUiThread(this::openTtsDataInstall);
			}
		} catch (Exception e) { FirebaseCrashlytics.getInstance().recordException(e); }

		Collections.sort(voiceEntries, ListEntry.labelComparator);
		int listSize = voiceEntries.size();
		CharSequence[] labels = new CharSequence[listSize];
		CharSequence[] values = new CharSequence[voiceEntries.size()];
		for (int i = 0; i < listSize; i++) {
			// Labels like lang-region#name → lang_REGION (Name)
			String label = ListEntry.getLabelOf(voiceEntries.get(i));
			if (label.contains("#")) {
				String[] hashParts = label.split("#");
				if (hashParts.length > 1) {
					String voiceName = hashParts[1].replace("_", " ").replace("-", " ");
					String[] localeParts = hashParts[0].split("-");
					if (localeParts.length > 1)
						label = localeParts[0] + "_" + localeParts[1].toUpperCase() + " (" + helper.capitalizeWords(voiceName) + ")";
				}
			}
			// Labels like lang-region-x-name → lang_REGION (Name)
			if (label.contains("-x-")) {
				String[] parts = label.split("-x-");
				if (parts.length > 1) {
					String[] localeParts = parts[0].split("-");
					if (localeParts.length > 1) {
						String voiceName = parts[1].replace("-", " ");
						label = localeParts[0] + "_" + localeParts[1].toUpperCase() + " (" + helper.capitalizeWords(voiceName) + ")";
					}
				}
			}
			// Labels like a-b → a (B) and a-b-c → a_b (C)
			if (label.contains("-")) {
				String[] parts = label.split("-");
				if (parts.length == 2) {
					label = parts[0] + " (" + helper.capitalizeWords(parts[1]) + ")";
				} else if (parts.length == 3) {
					label = parts[0] + "_" + parts[1] + " (" + helper.capitalizeWords(parts[2]) + ")";
				}
			}
			labels[i] = label;
			values[i] = ListEntry.getValueOf(voiceEntries.get(i));
		}

		// Repeated labels get a running number: two "English (United States)" labels become
		// "English (United States) 1" and "English (United States) 2", while a unique label keeps
		// its text.
		Map<String, Integer> counts = new HashMap<>();
		for (int i = 0; i < labels.length; i++)
			counts.merge(labels[i].toString(), 1, (a, b) -> a + b);
		Map<String, Integer> index = new HashMap<>();
		for (int i = 0; i < labels.length; i++) {
			String key = labels[i].toString();
			int totalNum = counts.get(key);
			if (totalNum > 1) {
				int currIndex = index.getOrDefault(key,0);
				index.put(key,currIndex+1);
				labels[i] = key+" "+(currIndex+1);
			}
		}
		// An empty list is never posted, which leaves the voice preference on its loading
		// placeholder.
		if (getActivity() != null && listSize > 0)
			getActivity().runOnUiThread(() -> updateVoicePref(labels, values, ctx));
	}

	// Languages the text-to-speech engine can speak
	private Object[] buildTtsLocales() {
		List<ListEntry> entries = new ArrayList<>();
		for (Locale locale : Locale.getAvailableLocales()) {
			try {
				// A locale with a country needs LANG_COUNTRY_AVAILABLE or better, and one without
				// needs LANG_AVAILABLE or better; locales without a display name are skipped.
				if (tts != null && tts.isLanguageAvailable(locale) >= (locale.getCountry().isEmpty() ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_COUNTRY_AVAILABLE)
						&& !locale.getDisplayName().isEmpty()) {
					String name = locale.getDisplayName().substring(0, 1).toUpperCase()
							+ locale.getDisplayName().substring(1);
					int open = name.indexOf('(');
					int close = name.indexOf(')');
					// A region that is a single word in brackets gets a capital first letter, so
					// "Português (brasil)" becomes "Português (Brasil)"; regions with spaces are
					// left alone.
					if (open != -1 && close != -1) {
						open++;
						String region = name.substring(open, close).trim();
						if (!region.contains(" ")) {
							name = name.substring(0, open) + region.substring(0, 1).toUpperCase() + region.substring(1)
									+ name.substring(close);
						}
					}
					// The value is Locale.toString, such as "pt_BR", the form the audio language
					// loader and voice filter expect.
					entries.add(new ListEntry(String.valueOf(locale), name));
				}
			} catch (MissingResourceException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		Collections.sort(entries, ListEntry.labelComparator);
		int size = entries.size();
		CharSequence[] labels = new CharSequence[size];
		CharSequence[] values = new CharSequence[entries.size()];
		for (int i = 0; i < size; i++) {
			labels[i] = ListEntry.getLabelOf(entries.get(i));
			values[i] = ListEntry.getValueOf(entries.get(i));
		}
		// Null rather than empty arrays, so the loader leaves the preference on its placeholder.
		if (size > 0) return new Object[]{labels, values};
		return null;
	}

	// Interface languages from the resource list, named in the current display language
	private Object[] buildInterfaceLanguages(Context context) {
		Context ctx = context == null ? BibleApplication.getAppContext() : context;
		if (ctx == null) return null;

		List<ListEntry> entries = new ArrayList<>();
		String[] codes = ctx.getResources().getStringArray(ArrayIds.languages);
		// Names are shown in the current configuration language: with an English interface, the
		// code "de" is labelled "German (de)".
		Locale displayLocale = new Locale(ctx.getResources().getConfiguration().locale.getLanguage());
		for (String code : codes) {
			try {
				if (code.contains("-")) {
					String[] parts = code.split("-");
					if (parts.length <= 1) continue;
					String language = parts[0];
					String variant = parts[1];
					// For a code like "zh-rTW", the "r" part picks the traditional or simplified
					// text, checking whether its next two letters contain "tw", and the label ends
					// with "(rTW)", which is the code after its first three characters.
					if (variant.startsWith("r")) {
						if (variant.substring(1, 3).toLowerCase().contains("tw")) {
							variant = ctx.getString(StringIds.chinese_traditional).toLowerCase();
						} else {
							variant = ctx.getString(StringIds.chinese_simplified).toLowerCase();
						}
					}
					Locale locale = new Locale(language);
					String displayLanguage = locale.getDisplayLanguage(displayLocale);
					String name = !displayLanguage.isEmpty()
							? displayLanguage.substring(0, 1).toUpperCase() + displayLanguage.substring(1)
							: locale.toString();
					// The value keeps only the language part, so "zh-rTW" and "zh-rCN" both have
					// the value "zh" and differ only in their labels.
					entries.add(new ListEntry(String.valueOf(locale), name + " " + variant + " (" + code.substring(3) + ")"));
				} else {
					Locale locale = new Locale(code);
					// A language with no display name would fail at substring here; the catch
					// handles only MissingResourceException.
					String name = locale.getDisplayLanguage(displayLocale).substring(0, 1).toUpperCase()
							+ locale.getDisplayLanguage(displayLocale).substring(1);
					entries.add(new ListEntry(String.valueOf(locale), name + " (" + code + ")"));
				}
			} catch (MissingResourceException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		Collections.sort(entries, ListEntry.labelComparator);

		// Drop entries whose name before the bracket repeats the previous one
		String previous = "";
		int i = 0;
		while (i < entries.size()) {
			String label = ListEntry.getLabelOf(entries.get(i));
			int bracket = label.indexOf("(");
			if (bracket > 0) {
				label = ListEntry.getLabelOf(entries.get(i)).substring(0, bracket - 1);
			}
			if (label.equals(previous)) {
				entries.remove(i);
				// The index steps back after a removal so the entry that moves into this position
				// is checked on the next pass.
				i--;
			}
			i++;
			previous = label;
		}

		int size = entries.size();
		CharSequence[] labels = new CharSequence[size];
		CharSequence[] values = new CharSequence[entries.size()];
		for (int j = 0; j < size; j++) {
			labels[j] = ListEntry.getLabelOf(entries.get(j));
			values[j] = ListEntry.getValueOf(entries.get(j));
		}
		if (size > 0) return new Object[]{labels, values};
		return null;
	}

	/**
	 * Reloads the lists that depend on the files on disk: the Bible versions and the
	 * commentaries (after a download has finished or a version was deleted).
	 */
	public void refresh(Context context) {
		loadBibles(context);
		initCommentaries(context);
	}

	// Fills the commentaries list from the stored commentary keys
	public void initCommentaries(Context context) {
		// Hides the list when no commentary keys are stored. Otherwise it reads entries
		// "id;number" from the part before "@", split by "|": "a;3|b;0|c;5@x" gives a slot count
		// of 3, the off entry plus a and c, while "b;0" is skipped.
		if (context==null) context = BibleApplication.getAppContext();
		if (context==null) return;

		if (settingsPrefs==null) settingsPrefs = helper.getPrefs(context);

		String keyCommentaries = null;
		if (settingsPrefs != null) keyCommentaries = settingsPrefs.getString("esweatAbishai", null);

		if (commentariesPref != null){
			if (keyCommentaries == null) {
				commentariesPref.setVisible(false);
				return;
			}
			try {
				commentariesPref.setEntries(new String[]{context.getString(StringIds.loading)});
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		// The click listener is attached even when the list is still loading, so the stored
		// selection is synced each time the dialog opens.
		setupCommentariesListener();

		String selected;
		String defaultCommentary = context.getString(StringIds.default_commentary);
		if (settingsPrefs != null) {
			// The selection falls back from "extras" to "rharanPublica" to the default_commentary
			// string.
			String storedDefault = settingsPrefs.getString("rharanPublica", context.getString(StringIds.default_commentary));
			selected = settingsPrefs.getString("extras", storedDefault);
		} else {
			selected = defaultCommentary;
		}

		String[] keyComments = null;
		if (keyCommentaries!= null) keyComments = keyCommentaries.split("@")[0].split("\\|");

		int showCommentaries = 0;
		int slotCount = 1;
		if (keyComments != null){
			for(String entry: keyComments){
				try {
					String[] result = entry.split(";");
					if (result.length > 1 ) {
						int number = Integer.parseInt(result[1]);
						// Must skip entries by the same rules as loadCommentaries: too few fields,
						// number 0 or an unparsable number. Otherwise the arrays would be the
						// wrong size for the slots filled there.
						if ( number != 0 ) {
							slotCount++;
							showCommentaries = 1;
						}
					}
				} catch (NumberFormatException e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}

		// Hide the preference when no commentary is available
		if (showCommentaries == 0) {
			commentariesPref.setVisible(false);
			return;
		}
		CharSequence[] labels = new CharSequence[slotCount];
		CharSequence[] values = new CharSequence[slotCount];
		final String[] finalKeyComments = keyComments;
		final String finalSelected = selected;
		final Context finalContext = context;
		// The arrays are created here at the counted size and filled on a new thread, which reads
		// the two commentary resource arrays.
		new Thread(() -> loadCommentaries(finalContext, labels, values, finalKeyComments, finalSelected)).start();
	}

	private void loadCommentaries(Context context, CharSequence[] labels, CharSequence[] values, String[] keyComments, String selected) {
		Resources res = context.getResources();
		String[] commentaryIds = res.getStringArray(ArrayIds.commentary_ids);
		String[] commentaryNames = res.getStringArray(ArrayIds.commentary_names);
		// Slot 0 is always the off entry, with commentaries_off as both label and value, which is
		// the text onSharedPreferenceChanged checks for.
		labels[0] = res.getString(StringIds.commentaries_off);
		values[0] = res.getString(StringIds.commentaries_off);
		int matchIndex = -1;
		int slot = 1;
		for (String entry : keyComments) {
			try {
				String[] result = entry.split(";");
				if (result.length > 1) {
					int number = Integer.parseInt(result[1]);
					if (number != 0) {
						String numberText = String.valueOf(number);
						String name = "";
						matchIndex = -1;
						// The search starts at index 1, so commentaryIds[0] is never matched. The
						// name comes from the same index in commentaryNames, or stays "" when the
						// number is unknown or the names array is shorter.
						for (int i = 1; i <= commentaryIds.length - 1; i++) {
							if (numberText.equals(commentaryIds[i])) {
								matchIndex = i;
								break;
							}
						}

						if (matchIndex != -1 && matchIndex < commentaryNames.length) {
							name = commentaryNames[matchIndex];
						}
						labels[slot] = name;
						String[] parts = entry.split(";");
						if (parts.length > 1) {
							// The value is the id before ";", which later becomes the "extras"
							// setting and the realm name "<id>.extras".
							values[slot] = parts[0];
						}

						slot++;
					}
				}
			} catch (NumberFormatException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		if (getActivity() != null) {
			// Posted only while an activity exists; when it is gone, the list stays on its loading
			// placeholder.
			getActivity().runOnUiThread(() -> updateCommentariesPref(labels, values, selected));
		}
	}

	private void updateCommentariesPref(CharSequence[] labels, CharSequence[] values, String selected) {
		commentariesPref.setEntries(labels);
		commentariesPref.setEntryValues(values);
		commentariesPref.setEnabled(true);
		// Null values are skipped when looking for the stored selection; with no match, the
		// preference keeps its current value.
		for (CharSequence value: values) {
			if (value != null && value.toString().equals(selected)) {
				commentariesPref.setValue(value.toString());
				break;
			}
		}
	}

	private void setupCommentariesListener() {
		if (commentariesPref==null) return;
		commentariesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// This local defaultPrefs hides the field of the same name and reads the
				// helper.getPrefs store, where "extras" is kept, not the default store.
				SharedPreferences defaultPrefs = helper.getPrefs(context);
				String defaultCommentary = context.getString(StringIds.default_commentary);
				String selected=defaultCommentary;
				if (defaultPrefs != null) selected = defaultPrefs.getString("extras", defaultPrefs.getString("rharanPublica", context.getString(StringIds.default_commentary)));
				
				CharSequence[] values = commentariesPref.getEntryValues();
                if (values != null) {
	                for (CharSequence value : values) {
		                if (value.equals(selected)) {
			                suppressListener = true;
			                commentariesPref.setValue(value.toString());
			                suppressListener = false;
			                break;
		                }
	                }
                }

				return false;
			}
		});
	}

	// Building Bible list when launch preferences
	private Object[] buildBibleList(Context context) {
		// Builds labels "code | description" and values "code" from the .txt files on disk, then
		// from stored entries that have no local file. Returns null when the counted size is zero.
		if (context==null) return null;

		if (settingsPrefs == null) settingsPrefs = helper.getPrefs(context);

		String filesPath = BibleApplication.getFilesPath();
		String storedEntries = "";

		// ocnzfxPatara holds entries "code|label" separated by ";".
		if (settingsPrefs != null) storedEntries = settingsPrefs.getString("ocnzfxPatara","");

		// Runs first so every valid zip already has its .txt description when the .txt files are
		// listed below.
		checkZipArchives();

		// Bible description .txt files in the files folder
		List<File> txtFiles = helper.listTxtFiles(BibleApplication.getFilesPath());
		int totalSize = txtFiles.size();

		// Check if realm/zip/txt already exists for the stored entries
		Set<String> realmCodes = new HashSet<>();
		Set<String> zipCodes = new HashSet<>();
		Set<String> txtCodes = new HashSet<>();
		String packageName = context.getPackageName();
		if (!storedEntries.isEmpty()) {
			for (String item : storedEntries.split(";")) {
				String code = item.split("\\|")[0];
				boolean hasRealm = helper.fileExists(filesPath, packageName + "." + code, "realm");
				boolean hasZip = helper.fileExists(filesPath, packageName + "." + code, "zip");
				if (hasRealm) realmCodes.add(code);
				if (hasZip) zipCodes.add(code);
				if (helper.fileExists(filesPath, packageName + "." + code, "txt")) {
					txtCodes.add(code);
				}
				// Only entries with no local realm, no zip and no .txt take an extra slot; the
				// others are already covered by their .txt file or are skipped.
				if (!hasRealm && !hasZip && !txtCodes.contains(code)) totalSize += 1;
			}
		}

		// Array size is the number of .txt descriptions plus each stored entry that has neither a
		// realm nor a zip file. Both fill loops below must add entries by the same rules, or slot
		// would pass the end of the arrays.
		CharSequence[] labels = new CharSequence[totalSize];
		CharSequence[] values = new CharSequence[totalSize];

		int slot = 0;

		// Process file system bibles first
		for (File entry : txtFiles) {
			// For "pkg.kjv.txt" the part before the extension, "kjv", is the code; the package
			// name may contain dots, so the code is taken from the end.
			String[] nameParts = entry.getName().split("\\.");
			if (nameParts.length>1) {
				String code = nameParts[nameParts.length - 2];
				String description = helper.readFileText(entry);
				String[] descriptionParts = description.split("\\|");

				// A description needs at least "label|other" to be listed; its first field becomes
				// the visible text.
				if (descriptionParts.length > 1) {
					labels[slot] = code + " | " + descriptionParts[0].trim();
					values[slot] = code;
					slot++;
				}

			}
		}

		// Process stored entries (skip if realm/zip already exists)
		if (!storedEntries.isEmpty()) {
			for (String item : storedEntries.split(";")) {
				String[] fields = item.split("\\|");
				// Example: stored "kjv|King James;web|World English" with only pkg.kjv.txt on disk
				// gives a size of 2, the .txt entry "kjv | King James" first and then "web | World
				// English".
				if (fields.length>=2) {
					String code = fields[0];
					// Entries already on disk as realm, zip or .txt are skipped here, which matches
					// how they were left out of totalSize.
					if (realmCodes.contains(code) || zipCodes.contains(code) || txtCodes.contains(code)) continue;
					String label = code + " | " + fields[1];
					// Show available label for download entries (no realm/zip and no txt file)
					if (!txtCodes.contains(code)) {
						labels[slot] = label;
					}
					values[slot] = fields[0];
					slot++;
				}
			}
		}

		if (totalSize==0) return null;

		return new Object[]{labels, values};
	}

	// Cleans up Bible translations
	private void checkZipArchives() {
		// Scans the files folder for zips: a zip whose MD5 matches its stored checksum, or that
		// has no checksum, gets a .txt description built from fields 1 and 2 of its entry, and any
		// other zip is deleted.
		if (context == null) return;

		String filesPath = BibleApplication.getFilesPath();

		File filesDir = new File(filesPath);
		if (!filesDir.isDirectory()) return;
		File[] files = filesDir.listFiles();
		if (files == null) return;

		for (File file : files) {
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".zip")) {
				continue;
			}
			String baseName = stripExtension(file.getName());
			String[] parts = baseName.split("\\.");
			// "pkg.kjv.zip" loses its extension to "pkg.kjv", and the last dotted part, "kjv", is
			// the code.
			String code = parts[parts.length-1];

			String checksum = helper.getPrefEntryField(context, code, 3);
			File expected = new File(BibleApplication.getFilesPath()
					+ context.getPackageName() + "." + code + ".zip");
			if (checksum.isEmpty() || Md5Utils.matchesMd5(checksum, expected)) {
				// Zip is valid — create a .txt from the preference entry
				if (!helper.fileExists(filesPath, context.getPackageName() + "." + code, "txt")) {
					helper.writeTextToFile(filesPath
									+ context.getPackageName() + "." + code + ".txt",
							helper.getPrefEntryField(context, code, 1) + "|"
									+ helper.getPrefEntryField(context, code, 2));
				}
			} else {
				file.delete();
			}
		}
	}

	private String stripExtension(String str) {
		// pos > 0 leaves names that only start with a dot, like ".zip", unchanged, and a name
		// without a dot is returned as it is.
		int pos = str.lastIndexOf(".");
		if (pos > 0) str = str.substring(0, pos);

		return str;
	}

	public void requestStoragePermission(String file) {

		// Keeps the file even when no request is needed, but returns without keeping it when there
		// is no activity. The request is made only up to Android 9, when featureFlags reports the
		// permission and it is not granted yet.
		if ( this.getActivity() == null ) return;

		selectedFile = file;
		if (featureFlags.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") &&
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !PermissionX.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
			this.requestPermission(getActivity(),"WRITE_EXTERNAL_STORAGE",1);

	}

	/**
	 * Takes the short permission name and adds the "android.permission." prefix. When the user has
	 * denied once, a reason dialog is shown, and the final result goes to onPermissionResult with
	 * the request code.
	 */
	public void requestPermission(FragmentActivity host, String permission, int requestCode){
		if (host == null) return;
		PermissionX.init(host)
				.permissions("android.permission." + permission)
				.onExplainRequestReason((scope, deniedList) -> {
					scope.showRequestReasonDialog(
							deniedList,
							host.getString(StringIds.permission_reason),
							host.getString(StringIds.permission_ok),
							host.getString(StringIds.permission_cancel)
					);
				})
				.request((allGranted, grantedList, deniedList) -> onPermissionResult(requestCode, permission, allGranted, grantedList, deniedList));
	}

	private void onPermissionResult(int requestCode, String permission, boolean allGranted, List<String> grantedList, List<String> deniedList) {
		// The request asks for one permission, so allGranted tells whether that one permission was
		// granted.
		if (allGranted) {
			onPermissionGranted(requestCode, permission);
		} else {
			onPermissionDenied(context, permission);
		}
	}

}
