/*
 * Lets the user choose a start and end time of day, a label and an enabled flag, then saves them
 * as a time-list row through MySQLiteManager. Both times are kept in begin and end as minutes
 * since midnight. bindView seeds them with the current time, or with the values in the intent
 * extras when editing. The two click listeners open pickers that start from those fields and write
 * the picked time back, and setTextTime shows it. The done button inserts a new row when there
 * were no extras, or updates row _id when there were, then calls setTimeListApplication and closes
 * the screen.
 */
package com.dorderix.callblocker.screen;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorderix.callblocker.R;
import com.dorderix.datetimelibs.time.RadialPickerLayout;
import com.dorderix.datetimelibs.time.TimePickerDialog;
import com.dorderix.utils.CustomStatusBar;
import com.dorderix.utils.MySQLiteManager;
import com.gc.materialdesign.views.ButtonFloat;

import java.util.Calendar;

@SuppressLint("NewApi")
public class TimeModeActivity extends AppCompatActivity {

    /**
     * The text_time_* views are the tappable labels that open the pickers, while the
     * text_value_time_* views show the formatted times.
     */
    private TextView text_time_begin;
    private TextView text_time_end;
    private TextView text_value_time_begin;
    private TextView text_value_time_end;
    private EditText edittext_value_time_label;
    private CheckBox checkBox;
    /**
     * Mirrors the checkbox as 1 or 0, the form passed to the database calls; it starts at 1 to
     * match the checkbox being checked by default.
     */
    private int enable = 1;
    private ButtonFloat button_done_timemode;
    /**
     * Minutes since midnight, so a picked or current time lies in 0 to 1439; for example 14:05 is
     * 845.
     */
    private int begin;
    private int end;
    /**
     * A non-null bundle means an existing row is being edited; the done button uses it to choose
     * between update and insert.
     */
    private Bundle bundle;
    /**
     * Row id of the edited entry, read from extras and defaulting to 0 when the key is absent.
     */
    private int _id;
    /**
     * Zero means the matching time has not been fixed yet, so the first opening of its picker
     * resets the field to the current time; extras or that first opening set it to 1.
     */
    private int checkBegin = 0;
    private int checkEnd = 0;
    private boolean isEnable;
    private View viewstatusbar_timemode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before bindView looks up views, and bindView must run
        // before setListener attaches listeners to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_layout_add_timemode);
        bindView();
        setListener();

    }

    private ActionBar mActionBar;

    private void bindView() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // The toolbar colour set a few lines below replaces this background.
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
        mActionBar.setTitle(getText(R.string.zohal_set_timemode));
        viewstatusbar_timemode = findViewById(R.id.viewstatusbar_timemode);
        text_time_begin = (TextView) findViewById(R.id.text_time_begin);
        text_time_end = (TextView) findViewById(R.id.text_time_end);
        text_value_time_begin = (TextView) findViewById(R.id.text_value_time_begin);
        text_value_time_end = (TextView) findViewById(R.id.text_value_time_end);
        Calendar calendar = Calendar.getInstance();
        // Example: at 14:05 this gives 14 * 60 + 5 = 845; end is seeded the same way, so a new
        // entry starts with equal times.
        begin = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
        setTextTime(begin, text_value_time_begin);
        end = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
        setTextTime(end, text_value_time_end);
        edittext_value_time_label = (EditText) findViewById(R.id.edittext_value_time_label);
        button_done_timemode = (ButtonFloat) findViewById(R.id.button_done_timemode);
        checkBox = (CheckBox) findViewById(R.id.checktextView_enable);
        // Checked by default to agree with enable starting at 1.
        checkBox.setChecked(true);
        CustomStatusBar.setStatusBarColor(viewstatusbar_timemode, getResources().getColor(R.color.color_toolbar), this);
        // Extras mean edit mode; missing keys fall back to 0 or false.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            _id = bundle.getInt("_id", 0);
            begin = bundle.getInt("begin_time", 0);
            end = bundle.getInt("end_time", 0);
            isEnable = bundle.getBoolean("enable", false);
            enable = isEnable ? 1 : 0;
            setTextTime(begin, text_value_time_begin);
            setTextTime(end, text_value_time_end);
            edittext_value_time_label.setText(title);
            checkBox.setChecked(isEnable);
            // Marks both times as already set, so the pickers open at the stored times instead of
            // the current time.
            checkBegin++;
            checkEnd++;
        }
    }


    private void setListener() {
        text_time_begin.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // From ICE_CREAM_SANDWICH up, the library's radial picker is used; older versions
                // go straight to the platform dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Any exception thrown while building or showing the library dialog sends
                    // control to the platform picker in the catch block.
                    try {
                        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                                begin = (hourOfDay * 60) + minute;
                                setTextTime(begin, text_value_time_begin);
                            }
                        };
                        Calendar now = Calendar.getInstance();
                        // On the first opening for a new entry, begin is reseeded with the current
                        // time.
                        if(checkBegin == 0){
                            begin = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
                            checkBegin++;
                        }
                        // The hour and minute come from begin, e.g. 845 gives 845 / 60 = 14 and
                        // 845 % 60 = 5; the last argument selects 24-hour mode.
                        TimePickerDialog tpd = TimePickerDialog.newInstance(
                                timePickerListener,
                                begin / 60,
                                begin % 60,
                                true
                        );
                        tpd.setThemeDark(false);
                        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling only logs, so begin and its label keep their previous
                                // values.
                                Log.d("TimePicker", "Dialog was cancelled");
                            }
                        });

                        tpd.show(getFragmentManager(), "Timepickerdialog");
                    } catch (Exception ex) {
                        // Fall back to the platform time picker
                        android.app.TimePickerDialog.OnTimeSetListener timePickerListener = new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                begin = (hourOfDay * 60) + minute;
                                setTextTime(begin, text_value_time_begin);
                            }
                        };
                        // This fallback opens at the current clock time rather than at begin, and
                        // it leaves checkBegin unchanged.
                        Calendar now = Calendar.getInstance();
                        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(TimeModeActivity.this,
                                timePickerListener,
                                now.get(Calendar.HOUR_OF_DAY),
                                now.get(Calendar.MINUTE),
                                true);
                        // Prefixing "" turns the CharSequence resource text into a String.
                        dialog.setTitle("" + getText(R.string.zohal_set_timemode));
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                Log.d("TimePicker", "Dialog was cancelled");
                            }
                        });
                        dialog.show();

                    }
                } else {
                    // Older platforms take this path, with the same seeding and write-back as the
                    // library picker but using the platform dialog.
                    android.app.TimePickerDialog.OnTimeSetListener timePickerListener = new android.app.TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            begin = (hourOfDay * 60) + minute;
                            setTextTime(begin, text_value_time_begin);
                        }
                    };
                    Calendar now = Calendar.getInstance();
                    if(checkBegin == 0){
                        begin = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
                        checkBegin++;
                    }
                    android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(TimeModeActivity.this,
                            timePickerListener,
                            begin / 60,
                            begin % 60,
                            true);
                    dialog.setTitle("" + getText(R.string.zohal_set_timemode));
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d("TimePicker", "Dialog was cancelled");
                        }
                    });
                    dialog.show();

                }
            }
        });

        text_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the begin picker, writing to end and checkEnd, but without a
                // try/catch fallback around the library dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                            end = (hourOfDay * 60) + minute;
                            setTextTime(end, text_value_time_end);
                        }
                    };
                    Calendar now = Calendar.getInstance();
                    // As with begin, the first opening for a new entry resets end to the current
                    // time.
                    if(checkEnd == 0){
                        end = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
                        checkEnd++;
                    }
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            timePickerListener,
                            end / 60,
                            end % 60,
                            true
                    );
                    tpd.setThemeDark(false);
                    tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.d("TimePicker", "Dialog was cancelled");
                        }
                    });
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                } else {
                    android.app.TimePickerDialog.OnTimeSetListener timePickerListener = new android.app.TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            end = (hourOfDay * 60) + minute;
                            setTextTime(end, text_value_time_end);
                        }
                    };
                    Calendar now = Calendar.getInstance();
                    if(checkEnd == 0){
                        end = (now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE);
                        checkEnd++;
                    }
                    android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(TimeModeActivity.this,
                            timePickerListener,
                            end / 60,
                            end % 60,
                            true);
                    dialog.setTitle("" + getText(R.string.zohal_set_timemode));
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d("TimePicker", "Dialog was cancelled");
                        }
                    });
                    dialog.show();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox itself instead of the isChecked argument; both give the new
                // state.
                enable = checkBox.isChecked() ? 1 : 0;
            }
        });
        button_done_timemode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySQLiteManager mySQLiteManager = new MySQLiteManager(TimeModeActivity.this);
                // finish() does not return, so the checks below still run. Equal times therefore
                // insert nothing for a new entry, while an edited entry is still updated, with
                // enable forced to 0.
                if(begin == end){
                    finish();
                }
                // A new entry is inserted only when its start and end differ.
                if (bundle == null && begin != end) {
                    String title = "" + edittext_value_time_label.getText();
                    mySQLiteManager.insertToDBTimeList(title, begin, end, enable);
                    checkBegin =0;
                    checkEnd = 0;
                    // Called after each insert or update, once the row is written.
                    mySQLiteManager.setTimeListApplication();
                }
                if (bundle != null) {
                    String title = "" + edittext_value_time_label.getText();
                    if(begin == end)
                        mySQLiteManager.updateDBTimeList(_id,title,begin,end,0);
                    else
                        mySQLiteManager.updateDBTimeList(_id, title, begin, end, enable);
                    mySQLiteManager.setTimeListApplication();
                }
                // Resets both markers before the screen closes.
                checkBegin =0;
                checkEnd = 0;

                finish();
            }
        });
    }

    // time is given in minutes since midnight and shown as "HH : MM"
    public void setTextTime(int time, TextView textView) {
        // Example: 845 splits into 14 hours and 5 minutes, and the padding below produces "14 :
        // 05".
        int hours = time / 60;
        int minutes = time % 60;
        String result;
        // Values below 10 get a leading zero so both parts stay two digits, e.g. 7 becomes "07".
        if (hours < 10)
            result = "0" + hours + "";
        else
            result = hours + "";
        result += " : ";
        if (minutes < 10)
            result += "0" + minutes + "";
        else
            result += minutes + "";
        textView.setText("" + result);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be shown, which keeps the up
        // arrow handling below in effect.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in bindView; it behaves like back, closing the
            // screen without saving.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so all selections count as handled here.
        return true;
    }

}
