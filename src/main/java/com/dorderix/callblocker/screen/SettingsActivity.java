/*
 * Settings screen that shows and edits the app's options, all kept in the private
 * SharedPreferences file "myPrefs". onCreate loads the two option arrays, then bindView looks up
 * the views and sets the switches from stored values, then setListener fills the block labels
 * through getShare and attaches every click handler; that order matters because getShare needs
 * both the arrays and the text views. Each dialog choice stores its index under a key, commits at
 * once, and rereads the labels. onResume works out the current language index in current, which
 * the language dialog uses as its default selection. The remaining rows hand off to share, store
 * or browser intents.
 */
package com.dorderix.callblocker.screen;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.callblocker.R;
import com.dorderix.utils.Check;
import com.dorderix.utils.CustomStatusBar;
import com.dorderix.utils.PaddyItemString;
import com.gc.materialdesign.views.Switch;

public class SettingsActivity extends ActionBarActivity {

	ActionBar mActionBar;

	private RelativeLayout item_paddy_how_lock;
	private RelativeLayout item_paddy_blocking_mode;
	private RelativeLayout item_paddy_block_sms;
	private RelativeLayout item_paddy_show_notification;
	private RelativeLayout item_paddy_password;
	private RelativeLayout item_paddy_choise_language;
	private RelativeLayout item_paddy_share_app;
	private RelativeLayout item_paddy_rate_us;
	private RelativeLayout item_paddy_about_us;

	private Switch switch_enable_password;
	private Switch switch_show_notification;

	private TextView text_choise_mode_block;
	private TextView text_choise_methob_block;
	private TextView text_language;
	private TextView text_about_version;

	public static final String LANGUAGE_CURRENT = "LANGUAGE_CURRENT";
	/**
	 * Index into LANGUAGE_SUPPORTED_ALIAS found in onResume; stays -1 when no alias matches, and
	 * is not reset on later resumes.
	 */
	int current = -1;
	/**
	 * Cached indexes refreshed by getShare and used as the checked item when the two choice
	 * dialogs open.
	 */
	private int i_mode_block, i_how_block;
	/**
	 * Shared preferences
	 */
	private SharedPreferences myPrefs;
	/**
	 * One editor shared by every handler; each write is followed by commit(), so values are saved
	 * synchronously before any label refresh reads them back.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Option labels; any index stored under "mode_choice" or "mode_block" must fall inside these
	 * arrays.
	 */
	private String[] modeChoice;
	private String[] howBlock;
	View statusbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_activity_settings);
		// Loaded before bindView and setListener, since getShare indexes them during setListener.
		modeChoice = getResources().getStringArray(R.array.blocking_choice);
		howBlock = getResources().getStringArray(R.array.how_block);
		bindView();
		setListener();
	}

	private void bindView() {
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = myPrefs.edit();
		/** ACTIONBAR settings **/
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
		mActionBar.setTitle(getString(R.string.app_name));

		statusbar = findViewById(R.id.viewstatusbarsettings);
		CustomStatusBar.setStatusBarColor(statusbar, Color.parseColor("#333333"), this);


		item_paddy_blocking_mode = (RelativeLayout) findViewById(R.id.item_paddy_blocking_mode);
		item_paddy_how_lock = (RelativeLayout) findViewById(R.id.item_paddy_how_lock);
		item_paddy_block_sms = (RelativeLayout) findViewById(R.id.item_paddy_block_sms);
		item_paddy_show_notification = (RelativeLayout) findViewById(R.id.item_paddy_show_notification);
		item_paddy_password = (RelativeLayout) findViewById(R.id.item_paddy_password);
		item_paddy_choise_language = (RelativeLayout) findViewById(R.id.item_paddy_choise_language);
		item_paddy_share_app = (RelativeLayout) findViewById(R.id.item_paddy_share_app);
		item_paddy_rate_us = (RelativeLayout) findViewById(R.id.item_paddy_rate_us);
		item_paddy_about_us = (RelativeLayout) findViewById(R.id.item_paddy_about_us);

		switch_show_notification = (Switch) findViewById(R.id.switch_show_notification);
		switch_enable_password = (Switch) findViewById(R.id.switch_enable_password);

		text_choise_mode_block = (TextView) findViewById(R.id.text_choise_mode_block);
		text_choise_methob_block = (TextView) findViewById(R.id.text_choise_methob_block);

		text_language = (TextView) findViewById(R.id.text_language);
		text_about_version = (TextView) findViewById(R.id.text_about_version);
		// Builds the version label from the installed package's versionName; if the lookup fails
		// the trace is printed and the label keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			text_about_version.setText(getString(R.string.zohal_version_app) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		switch_show_notification.setBackgroundColor(getResources().getColor(R.color.color_toolbar));


		// Defaults here (password off, notification on) must match the defaults used elsewhere for
		// the same keys, or a fresh install shows a switch state that differs from behaviour.
		switch_enable_password.setChecked(myPrefs.getBoolean("enable_password", false));
		switch_show_notification.setChecked(myPrefs.getBoolean("enable_notification", true));
	}


	/**
	 * Reads both indexes with defaults 1 and 0, so with nothing stored the labels show
	 * modeChoice[1] and howBlock[0]. A stored index past the array end would throw here.
	 */
	public void getShare() {
		i_mode_block = myPrefs.getInt("mode_choice", 1);
		i_how_block = myPrefs.getInt("mode_block", 0);
		text_choise_mode_block.setText("" + modeChoice[i_mode_block]);
		text_choise_methob_block.setText("" + howBlock[i_how_block]);
	}

	/**
	 * Updates the ongoing notification only while "enable_app" is true (default true): switch on
	 * shows it with the app name and the enable text, switch off passes false and empty strings.
	 * The switch state is saved even when the app is disabled.
	 */
	public void setNotification() {
		if (myPrefs.getBoolean("enable_app", true)) {
			if (!switch_show_notification.isCheck()) {
				Check.notification(false, false, this, "", "");
			} else {
				Check.notification(true, false, this, getString(R.string.app_name), getString(R.string.enable));
			}
		}
		editor.putBoolean("enable_notification", switch_show_notification.isCheck());
		editor.commit();
	}

	private void setListener() {
		String currentlanguage = PaddyItemString.getCurrentLanguage(getApplicationContext());
		for (int i = 0; i < PaddyItemString.LANGUAGE_SUPPORTED.length; i++) {

			if (currentlanguage.equals(PaddyItemString.LANGUAGE_SUPPORTED[i])) {
				break;
			}
		}

		// Fills both labels and sets i_mode_block before any dialog can open.
		getShare();

		item_paddy_blocking_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens with the stored mode checked; picking an entry saves its index, then
				// getShare rereads it so the label and i_mode_block stay in step.
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle)
						.setTitle(getString(R.string.title_block_mode))//
						.setSingleChoiceItems(modeChoice, i_mode_block, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								editor.putInt("mode_choice", which);
								editor.commit();
								text_choise_mode_block.setText("" + modeChoice[which]);
								getShare();
								dialog.dismiss();
							}
						});
				mAlertDialog.show();
			}
		});

		item_paddy_choise_language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Falls back to current from onResume when no position was saved; -1 opens the
				// list with nothing checked.
				int language_pos = myPrefs.getInt("language_pos", current);

				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle)
						.setTitle(getString(R.string.title_language))//
						.setSingleChoiceItems(PaddyItemString.LANGUAGE_SUPPORTED, language_pos, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// LANGUAGE_SUPPORTED and LANGUAGE_SUPPORTED_ALIAS are used as
								// parallel arrays, so the chosen display name's position picks its
								// alias.
								PaddyItemString.changeLanguage(getApplicationContext(), PaddyItemString.LANGUAGE_SUPPORTED_ALIAS[which]);
								Configuration mConfiguration = PaddyItemString.setCurrentLanguage(getApplicationContext());
								// Only a non-null configuration continues; otherwise nothing is
								// saved and the dialog stays open.
								if (mConfiguration != null) {
									// Starts InitActivity with CLEAR_TOP, saves the chosen
									// position, then finishes and relaunches this screen from its
									// own intent so it is rebuilt under the new locale.
									Intent mIntent = new Intent(SettingsActivity.this, InitActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mIntent);

									editor.putInt("language_pos", which);
									editor.commit();
									finish();
									restartActivity();
									dialog.dismiss();

								}
							}
						});
				mAlertDialog.show();
			}
		});

		item_paddy_how_lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rereads the preference first so the dialog checks the latest stored method.
				getShare();
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle)
						.setTitle(getString(R.string.title_block_how))//
						.setSingleChoiceItems(howBlock, i_how_block, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								text_choise_methob_block.setText("" + howBlock[which]);
								editor.putInt("mode_block", which);
								editor.commit();
								getShare();
								dialog.dismiss();
							}
						});
				mAlertDialog.show();
			}
		});

		item_paddy_show_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row taps flip the switch themselves, so isCheck already returns the new state
				// when setNotification reads it.
				switch_show_notification.setChecked(!switch_show_notification.isCheck());
				setNotification();
			}
		});

		item_paddy_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the flipped state, but the feature itself only answers with the "coming
				// soon" toast.
				switch_enable_password.setChecked(!switch_enable_password.isCheck());
				editor.putBoolean("enable_password", switch_enable_password.isCheck());
				editor.commit();
				Toast.makeText(SettingsActivity.this, getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
			}
		});

		item_paddy_block_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the fixed package is installed it is opened directly; otherwise a dialog
				// offers its store page, where "OK" (the negative button) opens the page and any
				// launch error is swallowed, and "Cancel" only dismisses.
				if (Check.isPackageInstalled("com.smarttools.callrecorder", SettingsActivity.this)) {
					Check.openPackageName(SettingsActivity.this, "com.smarttools.callrecorder");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setMessage(getString(R.string.gotomarket));
					builder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("https://play.google.com/store/apps/details?id=com.smarttools.callrecorder")));
									} catch (Exception e) {
									}
								}
							});
					builder.setPositiveButton("Cancel", null);
					builder.show();
				}
			}
		});

		item_paddy_share_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareClick();
			}
		});

		item_paddy_rate_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries the market: scheme first; when no app handles it, the
				// ActivityNotFoundException falls back to the web store page for the same package.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getPackageName())));
				}

			}
		});

		item_paddy_about_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web page; there is no catch, so a device with no handler throws
				// here.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/home"));
				startActivity(browserIntent);
			}
		});

		// Direct switch toggles save the same key as the password row and show the same toast.
		switch_enable_password.setOncheckListener(new Switch.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				editor.putBoolean("enable_password", check);
				editor.commit();
				Toast.makeText(SettingsActivity.this, getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
			}
		});

		// Direct switch toggles go through the same path as row taps.
		switch_show_notification.setOncheckListener(new Switch.OnCheckListener() {

			@Override
			public void onCheck(boolean check) {
				setNotification();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	// The up arrow behaves like the back button, back to InitActivity.
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	private void restartActivity() {
		// Reuses the intent this screen was started with, so the relaunch gets the same extras;
		// finish() comes first so the old instance is removed.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matches the current alias case-insensitively; when none matches, current keeps its
		// previous value and, if still -1, the label shows the locale's language instead.
		String language = PaddyItemString.getCurrentLanguage(getApplicationContext());
		for (int i = 0; i < PaddyItemString.LANGUAGE_SUPPORTED_ALIAS.length; i++) {
			if (PaddyItemString.LANGUAGE_SUPPORTED_ALIAS[i].equalsIgnoreCase(language)) {
				current = i;
				break;
			}
		}
		if (current >= 0) {
			text_language.setText(PaddyItemString.LANGUAGE_SUPPORTED[current]);
		} else {
			text_language.setText(PaddyItemString.gerLanguageFromLocale(getApplicationContext()));
		}
		// Replaces the app-name title set in bindView, and runs on every resume so the title
		// follows the active locale.
		mActionBar.setTitle("" + getText(R.string.zohal_setting));

	}

	@Nullable
	@Override
	public Intent getSupportParentActivityIntent() {
		return super.getSupportParentActivityIntent();
	}

	public void shareClick() {
		// Sends this package's store link as plain text straight to startActivity without a
		// chooser, so a device with no text receiver throws.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id="
						+ getPackageName());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
}
