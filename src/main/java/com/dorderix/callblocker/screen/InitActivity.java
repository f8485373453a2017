/*
 * Runs the app's main screen: a navigation drawer whose items swap the Home, whitelist and
 * time-mode fragments into one container, a toolbar check box that turns blocking on or off, and a
 * banner ad. onCreate registers a contacts observer, loads the "myPrefs" preferences, posts the
 * status notification and asks for call-log and contacts permissions. It then calls bindView to
 * look up views and setListener to pick the starting fragment and attach handlers; setListener
 * relies on every view field bindView fills, so that order must hold. The shown screen is kept in
 * _CurrentFragment and copied into the static PaddyApplication.FRAGMENT_INDEX. The switch, the
 * notification and the tips dialog share the "enable_app", "enable_notification" and
 * "show_tips_again" preferences, and a full-version request is built by sendData and sent by
 * RequestFullVersionTask on a background thread.
 */
package com.dorderix.callblocker.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderix.callblocker.R;
import com.dorderix.callblocker.screen.fragment.HomeFragment;
import com.dorderix.callblocker.screen.fragment.TimeModeFragment;
import com.dorderix.callblocker.screen.fragment.WhiteListFragment;
import com.dorderix.utils.Check;
import com.dorderix.utils.ComonValues;
import com.dorderix.utils.CustomLayoutRipple;
import com.dorderix.utils.CustomStatusBar;
import com.dorderix.utils.ManagerContacts;
import com.dorderix.utils.PaddyApplication;
import com.dorderix.utils.PaddyItemString;
import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gpaddyads.enums.RequestMethod;
import com.gpaddyads.services.RestClient;
import com.gpaddyads.utilitys.ConnectionUtility;
import com.gpaddyads.utilitys.PhoneUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;

public class InitActivity extends AppCompatActivity {
    private SharedPreferences preferences;

    private AdView adView;
    private AdRequest adRequest;
    /**
     * Parameter names sent by sendData; FUNCTION_TAG is the one request parameter whose value is
     * fixed, always FUNCTION_NAME.
     */
    public static String FUNCTION_TAG = "func_tag";
    public static String FUNCTION_NAME = "insert_event_app";
    public static String PACKAGE_NAME = "package_name";
    public static String EMAIL = "email";
    public static String NAME = "name";
    public static String EXTRA_INFO = "extra_info";
    public static int SUCCESS = 1;
    public static int FAILLURE = 0;
    /**
     * Built anew by each sendData call and executed later by RequestFullVersionTask, which reads
     * this field, so it must be set before that task runs.
     */
    private RestClient client;
    private SharedPreferences.Editor mEditor;
    /**
     * Index of the shown screen as getFragment maps it: 0 home, 1 whitelist, 2 time mode. onCreate
     * loads it from the "FRAGMENT" preference, but setListener then overwrites it with
     * PaddyApplication.FRAGMENT_INDEX.
     */
    private int _CurrentFragment = 0;
    private static final String TAG = "InitActivity";
    private DrawerLayout mDrawerLayout;
    private LinearLayout layout_sliding_menu;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    private TextView text_group;
    public CheckBox switch_enable_setting;
    private TextView tvEnable;

    private LayoutRipple item_home;
    private LayoutRipple item_whitelist;
    private LayoutRipple item_setting;
    private LayoutRipple item_time_mode;
    private LayoutRipple item_likeus;
    private LayoutRipple item_more_app;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Created while the activity is built on the main thread, so it runs on the main looper; a
     * message with what == 1 reloads all contacts through ManagerContacts, and any other what
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ManagerContacts.getAllContacts(InitActivity.this);
            }
        }
    };
    private long currentTime = 0L;
    private long prevTime = 0L;

    private RelativeLayout item_pro_version;
    /**
     * Kept so that onDestroy can unregister the same observer instance that onCreate registered.
     */
    private ContentObserver contactObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that contact changes are observed from the very
        // start. Callbacks run on the looper of handler, so the contact reload happens on the main
        // thread. onDestroy unregisters it.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                false, contactObserver = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // PaddyApplication.isCall works as a one-shot flag: when it is set, this
                        // change is skipped and the flag cleared, so only the next contacts change
                        // causes a reload.
                        if (!PaddyApplication.isCall) {
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                        } else {
                            PaddyApplication.isCall = false;
                        }
                        super.onChange(selfChange);
                    }

                    @Override
                    public boolean deliverSelfNotifications() {
                        // Returning true also delivers changes made through this app's own
                        // resolver to onChange.
                        return true;
                    }
                });
        // Preferences must be ready before notification() and bindView read them.
        preferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        mEditor = preferences.edit();
        // The default 0 selects home when nothing has been stored yet.
        this._CurrentFragment = preferences.getInt("FRAGMENT", 0);
        PaddyItemString.setCurrentLanguage(getApplicationContext());
        notification();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_main_activity);
        // The ads SDK is started with the app id resource before the banner below loads its
        // request.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The request is asynchronous: the answer arrives later in onRequestPermissionsResult, and
        // the view setup below goes on at once whatever the result.
        checkAndRequestPermissions();
        bindView();
        setListener();
    }

    /**
     * Collects whichever of READ_CALL_LOG and READ_CONTACTS is not yet granted and asks for all of
     * them in one request. It returns true only when both are already granted; false means a
     * request was started. For example, with contacts granted and call log denied, the array sent
     * is just [READ_CALL_LOG].
     */
    private boolean checkAndRequestPermissions() {

        // Holds the grant state of READ_CONTACTS, while the next variable holds READ_CALL_LOG.
        int permissionSendMessage = ContextCompat.checkSelfPermission(this,
                  READ_CONTACTS);
        int locationPermission = ContextCompat.checkSelfPermission(this,
              READ_CALL_LOG);
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Call log is added first, so when both are missing the request lists call log before
        // contacts.
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_CALL_LOG);
        }

        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_CONTACTS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAGG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Index i of permissions and index i of grantResults describe the same
                    // permission.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    if (perms.get(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAGG, "camera & gallery services permission granted");
                        //else any one or both the permissions are not granted
                    } else {
                        Log.d(TAGG, "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CONTACTS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CALL_LOG)) {
                            showDialogOK("Camera and Gallery Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Asking again goes back through
                                            // checkAndRequestPermissions, which requests only the
                                            // permissions still missing, and the new answer
                                            // returns to this method.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;

                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The same listener is given to OK and Cancel, so callers must switch on the which argument to
     * tell the buttons apart.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Looks up and styles the toolbar, drawer and menu views; it must run after setContentView and
     * before setListener. tvEnable shows the stored user email, white when "enable_app" is true
     * and in the content color otherwise, and the default true means a fresh install starts
     * enabled.
     */
    private void bindView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layout_sliding_menu = (LinearLayout) findViewById(R.id.layout_sliding_menu);
        item_home = (LayoutRipple) findViewById(R.id.item_home);
        item_whitelist = (LayoutRipple) findViewById(R.id.item_whitelist);
        item_time_mode = (LayoutRipple) findViewById(R.id.item_time_mode);
        item_setting = (LayoutRipple) findViewById(R.id.item_setting);
        item_likeus = (LayoutRipple) findViewById(R.id.item_likeus);
        item_more_app = (LayoutRipple) findViewById(R.id.item_more_app);
        // The color string is ARGB: alpha 0x1A, about 10 percent opacity, over gray 0x333333.
        CustomLayoutRipple.setOriginRiple(item_home, "#1A333333");
        CustomLayoutRipple.setOriginRiple(item_whitelist, "#1A333333");
        CustomLayoutRipple.setOriginRiple(item_likeus, "#1A333333");
        CustomLayoutRipple.setOriginRiple(item_more_app, "#1A333333");
        CustomLayoutRipple.setOriginRiple(item_setting, "#1A333333");
        CustomLayoutRipple.setOriginRiple(item_time_mode, "#1A333333");
        tvEnable = (TextView) findViewById(R.id.tvEnable);
        boolean enableApp = preferences.getBoolean("enable_app", true);
        String email = preferences.getString(ComonValues.USER_EMAIL, "");
        tvEnable.setText(email);
        if (enableApp) {
            tvEnable.setTextColor(getResources().getColor(R.color.color_text_white));
        } else {
            tvEnable.setTextColor(getResources().getColor(R.color.color_text_content));
        }
        // Looked up inside the toolbar rather than the whole layout.
        switch_enable_setting = (CheckBox) mToolbar.findViewById(R.id.switch_enable_call_blocker);
        view_statusbar = findViewById(R.id.view_statusbar);
        text_group = (TextView) findViewById(R.id.text_group);
        title_fragment = (TextView) mToolbar.findViewById(R.id.title_fragment);
        item_pro_version = (RelativeLayout) findViewById(R.id.item_pro_version);
        CustomStatusBar.setStatusBarColorToolBar(view_statusbar, getResources().getColor(R.color.color_toolbar), this);
        // The check box is set here, before setListener attaches its listener, so loading the
        // saved state does not run onCheckedChanged or show tips at startup.
        switch_enable_setting.setChecked(preferences.getBoolean("enable_app", true));
        // LinkMovementMethod lets links inside text_group respond to taps.
        text_group.setLinksClickable(true);
        text_group.setMovementMethod(LinkMovementMethod.getInstance());
        TextView name_group = (TextView) findViewById(R.id.name_group);
        // The drawer takes five sixths of the display width: a 1080-pixel display gives 1080 * 5 /
        // 6 = 900. Multiplying before dividing keeps integer math from losing the fraction early.
        layout_sliding_menu.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        TextView text_paddy_pro_version = (TextView) findViewById(R.id.text_paddy_pro_version);
        TextView lbHome = (TextView) findViewById(R.id.lbHome);
        TextView lbWhitelist = (TextView) findViewById(R.id.lbWhitelist);
        TextView lbTimeMode = (TextView) findViewById(R.id.lbTimeMode);
        TextView lbSetting = (TextView) findViewById(R.id.lbSetting);
        TextView lbLikeUs = (TextView) findViewById(R.id.lbLikeUs);
        TextView lbMoreApp = (TextView) findViewById(R.id.lbMoreApp);
        Check.setTypefaceLight(name_group, tvEnable, text_paddy_pro_version, lbHome, lbLikeUs, lbMoreApp, lbSetting, lbTimeMode, lbWhitelist);
    }

    /**
     * Shows the status notification through Check.notification only when "enable_notification" and
     * "enable_app" are both true, each defaulting to true. It reads only preferences and no views,
     * which is why onCreate can call it before setContentView.
     */
    public void notification() {
        String content = "";
        boolean enableApp = preferences.getBoolean("enable_app", true);
        if (enableApp) {
            content = getString(R.string.zohal_enable_call);
        } else {
            content = getString(R.string.zohal_disable_call);
        }
        if (preferences.getBoolean("enable_notification", true) && enableApp) {
            Check.notification(true, false, this, getString(R.string.app_name), content);
        }
    }

    /**
     * Highlights one of four drawer items by position: 0 home, 1 whitelist, 2 time mode, 3
     * settings; the other three get the normal menu color. Positions 0 to 2 match getFragment, and
     * 3 has no fragment because settings opens its own activity. Any other value leaves all
     * backgrounds as they were.
     */
    public void changeBackgroundItem(int position) {
        switch (position) {
            case 0:
                item_home.setBackgroundColor(getResources().getColor(R.color.color_item_menu_press));
                item_whitelist.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_time_mode.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_setting.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                break;
            case 1:
                item_home.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_whitelist.setBackgroundColor(getResources().getColor(R.color.color_item_menu_press));
                item_time_mode.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_setting.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                break;
            case 2:
                item_home.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_whitelist.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_time_mode.setBackgroundColor(getResources().getColor(R.color.color_item_menu_press));
                item_setting.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                break;
            case 3:
                item_home.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_whitelist.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_time_mode.setBackgroundColor(getResources().getColor(R.color.color_item_menu));
                item_setting.setBackgroundColor(getResources().getColor(R.color.color_item_menu_press));
                break;
        }
    }

    /**
     * Shows the tips dialog unless "show_tips_again" is true. Only the OK handler stores the check
     * box state, so checking it stops later dialogs, while dismissing the dialog another way
     * changes nothing and the dialog returns on the next toggle.
     */
    public void showTips() {
        if (!preferences.getBoolean("show_tips_again", false)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.checkbox_tips);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            TextView tvChecbox = (TextView) dialog.findViewById(R.id.tvCheckbox);
            Check.setTypefaceLight(tvChecbox, tvContent);
            tvTitle.setTypeface(PaddyApplication.MY_TYPEFACE_BOLD);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tvOK);
            tvOk.setTypeface(PaddyApplication.MY_TYPEFACE_LIGHT);
            final CheckBox box = (CheckBox) dialog.findViewById(R.id.checkbox);

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditor.putBoolean("show_tips_again", box.isChecked());
                    // commit writes synchronously, so the choice is saved before the dialog
                    // closes.
                    mEditor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // request for the full version task
    public void sendData(String packageName, String mail, String name, String extra_info) {
        // A new client and parameter list are built on each call, so repeated taps send separate
        // requests.
        client = new RestClient();
        ArrayList<NameValuePair> listParas = new ArrayList<NameValuePair>();
        listParas.add(new BasicNameValuePair(FUNCTION_TAG, FUNCTION_NAME));
        listParas.add(new BasicNameValuePair(PACKAGE_NAME, packageName));
        listParas.add(new BasicNameValuePair(EMAIL, mail));
        listParas.add(new BasicNameValuePair(NAME, name));
        listParas.add(new BasicNameValuePair(EXTRA_INFO, extra_info));
        client.addListParam(listParas);
        // doInBackground ignores the string passed to execute and reads the client field instead.
        new RequestFullVersionTask().execute("");

    }

    private View view_statusbar;

    /**
     * Shows a dialog with HTML text, a register button and a close icon. Register reads the stored
     * email and name, using the device name when no name is stored, and only sends the request and
     * closes when ConnectionUtility reports the device online; otherwise it shows a network error
     * toast and stays open.
     */
    public void showTipsNewVersion() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.smart_new_version);
        TextView tvContent = (TextView) builder.findViewById(R.id.tvContent);
        tvContent.setText(Html.fromHtml(getString(R.string.html_new_version)));
        // A transparent window background lets the layout's own background show in place of the
        // default dialog one.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btnRegister = (Button) builder.findViewById(R.id.btnRegister);
        ImageView imgClose = (ImageView) builder.findViewById(R.id.imgClose);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = "";
                String name = "";
                try {
                    mail = preferences.getString(ComonValues.USER_EMAIL, "");
                    name = preferences.getString(ComonValues.USER_NAME, PhoneUtility.getDeviceName());
                } catch (Exception e) {
                }
                if (ConnectionUtility.isOnline(InitActivity.this)) {
                    sendData(getPackageName(), mail, name, "");
                    builder.dismiss();
                } else {
                    Toast.makeText(InitActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Picks the starting screen from PaddyApplication.FRAGMENT_INDEX, which keeps its value while
     * the process lives, then installs the drawer toggle and every click handler. An index of 0 or
     * below shows home with the enable switch visible. Any higher index hides the switch and loads
     * the class from getFragment, which falls back to home above 2.
     */
    @SuppressLint("NewApi")
    private void setListener() {
        _CurrentFragment = PaddyApplication.FRAGMENT_INDEX;
        if (_CurrentFragment <= 0) {
            switch_enable_setting.setVisibility(View.VISIBLE);
            setFragment(0, HomeFragment.class);
        } else {
            switch_enable_setting.setVisibility(View.GONE);
            setFragment(_CurrentFragment, getFragment(_CurrentFragment));
        }
        // The toggle links the toolbar's navigation icon to the drawer; onPostCreate and
        // onConfigurationChanged keep its icon in step.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating the options menu makes it rebuild each time the drawer opens or
                // closes.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        item_pro_version.setClickable(true);
        item_pro_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the package checked here is installed it is opened directly; otherwise a
                // dialog offers its store page.
                if (Check.isPackageInstalled("com.smarttools.callrecorder", InitActivity.this)) {
                    Check.openPackageName(InitActivity.this, "com.smarttools.callrecorder");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
                    builder.setMessage(getString(R.string.gotomarket));
                    // The labels are placed on the opposite buttons: "OK" is the negative button
                    // and opens the store page, while "Cancel" is the positive button and only
                    // closes the dialog.
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A failure to start the store intent is caught and ignored, so the
                            // dialog just closes.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.smarttools.callrecorder")));
                            } catch (Exception e) {

                            }
                        }
                    });
                    builder.setPositiveButton("Cancel", null);
                    builder.show();
                }
            }
        });
        // Runs on every change of the switch. It shows tips, saves the new state as "enable_app",
        // then updates tvEnable's color and the notification. Turning on posts the notification
        // only if "enable_notification" is true, while turning off always calls Check.notification
        // with false.
        switch_enable_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTips();
                mEditor.putBoolean("enable_app", switch_enable_setting.isChecked());
                mEditor.commit();
                String enableView = "";
                if (isChecked) {
                    enableView = getString(R.string.enable);
                } else {
                    enableView = getString(R.string.disable);
                }
                // tvEnable shows the email in both states; only its color follows the switch.
                String email = preferences.getString(ComonValues.USER_EMAIL, "");
                tvEnable.setText(email);
                if (isChecked) {
                    tvEnable.setTextColor(getResources().getColor(R.color.color_text_white));
                    if (preferences.getBoolean("enable_notification", true)) {
                        Check.notification(true, false, InitActivity.this, getString(R.string.app_name), enableView);
                    }
                } else {
                    tvEnable.setTextColor(getResources().getColor(R.color.color_text_content));
                    Check.notification(false, false, InitActivity.this, getString(R.string.app_name), enableView);
                }
            }
        });

        // Each fragment item sets both _CurrentFragment and the static FRAGMENT_INDEX, so a
        // recreated activity reopens the same screen. It then swaps the fragment, sets the title,
        // closes the drawer and highlights the item. Home is the only screen that shows the enable
        // switch.
        item_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _CurrentFragment = 0;
                PaddyApplication.FRAGMENT_INDEX = _CurrentFragment;
                switch_enable_setting.setVisibility(View.VISIBLE);
                setFragment(0, getFragment(_CurrentFragment));
                title_fragment.setText(getText(R.string.zohal_home));
                layout_sliding_menu.setSelected(true);
                mDrawerLayout.closeDrawer(layout_sliding_menu);
                layout_sliding_menu.invalidate();
                changeBackgroundItem(0);
            }
        });

        // Same steps as home with index 1, and the enable switch is hidden.
        item_whitelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _CurrentFragment = 1;
                PaddyApplication.FRAGMENT_INDEX = _CurrentFragment;
                switch_enable_setting.setVisibility(View.GONE);
                setFragment(1, getFragment(_CurrentFragment));
                title_fragment.setText(getText(R.string.zohal_whitelist));
                layout_sliding_menu.setSelected(true);
                mDrawerLayout.closeDrawer(layout_sliding_menu);
                layout_sliding_menu.invalidate();
                changeBackgroundItem(1);
            }
        });

        // Settings opens a separate activity, so _CurrentFragment and FRAGMENT_INDEX stay as they
        // were and only the highlight moves to position 3.
        item_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InitActivity.this, SettingsActivity.class));
                changeBackgroundItem(3);
            }
        });

        // Same steps as home with index 2, and the enable switch is hidden.
        item_time_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _CurrentFragment = 2;
                PaddyApplication.FRAGMENT_INDEX = _CurrentFragment;
                switch_enable_setting.setVisibility(View.GONE);
                setFragment(2, getFragment(_CurrentFragment));
                title_fragment.setText(getText(R.string.zohal_time_mode));
                layout_sliding_menu.setSelected(true);
                mDrawerLayout.closeDrawer(layout_sliding_menu);
                layout_sliding_menu.invalidate();
                changeBackgroundItem(2);
            }
        });

        item_likeus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme targets the store app; if no activity handles it, the http
                // store page is tried instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        item_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer listing page in whichever app handles the https link.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=SMART+TOOL");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SMART+TOOL")));
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onCreate has finished so the toggle icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Toolbar title set by the drawer item handlers.
     */
    private TextView title_fragment;

    /**
     * Builds a new instance of fragmentClass by reflection, which needs a public no-argument
     * constructor, and puts it in frame_container in place of whatever was there, tagged with the
     * class's simple name. If creating or committing fails, the exception is logged and the
     * container keeps its current fragment.
     */
    public void setFragment(int position, Class<? extends Fragment> fragmentClass) {
        try {
            Fragment fragment = fragmentClass.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment, fragmentClass.getSimpleName());
            fragmentTransaction.commit();
            Log.e("Current Fragment: ", getFragment(_CurrentFragment).toString());
        } catch (Exception e) {
            Log.e("setFragment", e.getMessage());
        }
    }

    /**
     * Maps a position to a fragment class: 0 home, 1 whitelist, 2 time mode; any other value, such
     * as -1 or 3, gives HomeFragment.
     */
    private Class<? extends Fragment> getFragment(int position) {
        Class<? extends Fragment> _Fragment = HomeFragment.class;
        switch (position) {
            case 0:
                _Fragment = HomeFragment.class;
                break;
            case 1:
                _Fragment = WhiteListFragment.class;
                break;
            case 2:
                _Fragment = TimeModeFragment.class;
                break;
            default:
                _Fragment = HomeFragment.class;
                break;
        }
        return _Fragment;
    }

    /**
     * Time of the last back press in milliseconds; it is 0 until the first press, so the first
     * press can never exit.
     */
    long back_pressed;

    /**
     * Back has to be pressed twice to exit: a press within 2000 ms of the one before resets the
     * "FRAGMENT" preference to 0 and finishes, and any other press shows the quit toast.
     * back_pressed is updated on every press, so presses at 0 and 1500 ms exit, while presses at 0
     * and 2500 ms only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            _CurrentFragment = 0;
            mEditor = preferences.edit();
            mEditor.putInt("FRAGMENT", _CurrentFragment);
            mEditor.commit();
            finish();
        } else {
            Toast.makeText(getBaseContext(),
                    R.string.quit, Toast.LENGTH_SHORT)
                    .show();
        }
        back_pressed = System.currentTimeMillis();
    }


    /**
     * Log tag used by the permission callback.
     */
    private static final String TAGG = "Touch";

    /**
     * Receiver that only logs the context and intent it is given; as an inner class, each instance
     * needs an enclosing InitActivity.
     */
    public class UpdateLogCallUI extends BroadcastReceiver {
        private final static String TAG = "updateLogCallUI";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, context.toString() + intent.toString() + TAG);
        }
    }

    /**
     * Calls client.excute with GET on a background thread, keeping the network call off the main
     * thread. The execute arguments are ignored. An UnsupportedEncodingException has its stack
     * trace printed and the task still returns an empty string, and onPostExecute only calls the
     * base method.
     */
    public class RequestFullVersionTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                client.excute(RequestMethod.GET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Besides the contact observer, only the "FRAGMENT" preference is reset here.
     * PaddyApplication.FRAGMENT_INDEX keeps its value, and setListener reads that static on the
     * next create.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the registration in onCreate; otherwise the resolver would
        // keep calling an observer tied to the destroyed activity.
        getContentResolver().unregisterContentObserver(contactObserver);
        _CurrentFragment = 0;
        mEditor = preferences.edit();
        mEditor.putInt("FRAGMENT", _CurrentFragment);
        mEditor.commit();
    }
}
