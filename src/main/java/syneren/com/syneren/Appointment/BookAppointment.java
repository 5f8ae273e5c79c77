/*
 * Screen for booking a visit with one doctor: it receives the doctor's id and name through the
 * launching intent, pre-fills the patient's name, email and number from the saved login
 * preferences, and collects an age plus a date and time from two picker dialogs. The pickers and
 * their OK and Cancel buttons write into shared fields, where a year or hour of 0 counts as not
 * yet chosen. Pressing book checks age, then date, then time, asks for confirmation, and runs
 * MakeAppointment, which posts the form to the server in the background. Only after the server
 * answers with a result of "1" does it open the dashboard and start SendNotificationToDocter to
 * push a notice for the same slot.
 */
package syneren.com.syneren.Appointment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BookAppointment extends AppCompatActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    SharedPreferences sharedPrefLoginStatus;

    Button btn_open_date_picker, btn_open_time_picker;

    DatePicker datePicker;
    TimePicker timePicker;

    /**
     * Chosen date, with the month 1-based because Calendar and DatePicker months are 0-based and
     * get +1 on the way in. A year of 0 means no date is chosen; the date Cancel button sets it
     * and makeAppointment checks it.
     */
    int selectedYear, selectedMonth, selectedDayOfMonth;
    /**
     * Chosen time in 24-hour form from TimePicker's hourOfDay; makeAppointment treats an hour of 0
     * as no time chosen, and the time Cancel button sets both fields to 0.
     */
    int selectedHour, selectedMinutes;

    /**
     * Copies of the three contact fields, read when the book button is pressed and handed to the
     * booking task.
     */
    String patientName = "", patientEmail = "", patientNumber = "";

    private Calendar calendar;

    String dId, dFullName, registration_id, mobile_number, name, email;

    TextView txtDNameApp;

    EditText etGetPatientsName;
    EditText etGetPatientsEmail;
    EditText etGetPatientsNumber;

    /**
     * Matches exactly ten digits and nothing else.
     */
    String regexStr = "^[0-9]{10}$";

    Dialog dShowDatePicker, dShowTimePicker;

    public static final String APPOINTMENT_TIMINGS = "appointment_timings";

    private TextInputLayout inputLayoutAge;
    private EditText inputAge;
    String age;
    /**
     * Last booking task started; onDestroy reaches into it to close its progress dialog.
     */
    MakeAppointment b_makeAppointment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_appointment);

        Intent i = getIntent();

        // Both extras are null if the launching intent lacks them; dFullName is shown as it is and
        // dId is sent with the booking and the notice.
        dId = i.getStringExtra("DOCTER_ID");
        dFullName = i.getStringExtra("DOCTER_NAME");

        inputLayoutAge = (TextInputLayout) findViewById(R.id.input_layout_age);
        inputAge = (EditText) findViewById(R.id.input_age);

        // Re-validates the age after every edit, so the error under the field appears or clears as
        // the user types.
        inputAge.addTextChangedListener(new MyTextWatcher(inputAge));


        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Each missing preference falls back to the text not_available, which then shows in the
        // pre-filled fields below.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");
        Log.e("ALEX RIVERA", registration_id);
        name = sharedPrefLoginStatus.getString("name", "not_available");
        email = sharedPrefLoginStatus.getString("email", "not_available");

        // Captured once here, so each picker starts from the time the screen was created, not the
        // time the picker is opened.
        calendar = Calendar.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_book_appointment);
        toolbar.setTitle("Book Appointment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        txtDNameApp = (TextView) findViewById(R.id.txtDNameApp);
        txtDNameApp.setText(dFullName);

        etGetPatientsName = (EditText) findViewById(R.id.etGetPatientsName);
        etGetPatientsEmail = (EditText) findViewById(R.id.etGetPatientsEmail);
        etGetPatientsNumber = (EditText) findViewById(R.id.etGetPatientsNumber);

        // The user may edit these before booking, since makeAppointment reads the fields again at
        // that point.
        etGetPatientsName.setText(name);
        etGetPatientsEmail.setText(email);
        etGetPatientsNumber.setText(mobile_number);

        // These buttons double as labels: the pickers' OK and Cancel handlers write the chosen
        // value or a placeholder into their text.
        btn_open_date_picker = (Button) findViewById(R.id.btn_open_date_picker);
        btn_open_time_picker = (Button) findViewById(R.id.btn_open_time_picker);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Age counts as given when it has any non-space character; there is no number or range check.
     * On failure the error shows under the field and focus moves there; on success the error line
     * is removed by disabling it.
     */
    private boolean validateAge() {

        if (inputAge.getText().toString().trim().length() == 0) {
            inputLayoutAge.setError("Age Required");
            requestFocus(inputAge);
            return false;
        } else {
            inputLayoutAge.setErrorEnabled(false);
            return true;

        }
    }


    /**
     * Seeds the selection with the screen's creation date, so pressing OK without touching the
     * picker keeps that date. The dialog is not cancelable, so only its Cancel and OK buttons
     * close it, and both are handled in onClick.
     */
    public void openDatePicker(View v) {

        selectedYear = calendar.get(Calendar.YEAR);
        // The +1 turns Calendar's 0-based month into the stored 1-based value, e.g. index 2
        // becomes 3.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;

        Log.e("Month Resolved", String.valueOf(selectedMonth));

        selectedDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


        dShowDatePicker = new Dialog(this);
        dShowDatePicker.setCancelable(false);
        dShowDatePicker.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        View viewShowDatePicker = getLayoutInflater().inflate(R.layout.d_date_picker, null);
        dShowDatePicker.setContentView(viewShowDatePicker);
        dShowDatePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dShowDatePicker.show();


        datePicker = (DatePicker) viewShowDatePicker.findViewById(R.id.date_picker);

        // init gets the picker's own current values only to attach the change listener; the picker
        // shows the device's current date, not the stored fields.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                selectedYear = year;
                // Same +1 as above, since monthOfYear is 0-based.
                selectedMonth = monthOfYear + 1;
                selectedDayOfMonth = dayOfMonth;

                Log.e("LOG_TAG", "selectedDate = " + selectedDayOfMonth + "-" + selectedMonth + "-" + selectedYear);
            }
        });


        Button btn_cancel_date_picker = (Button) viewShowDatePicker.findViewById(R.id.btn_cancel_date_picker);
        Button btn_ok_date_picker = (Button) viewShowDatePicker.findViewById(R.id.btn_ok_date_picker);

        btn_cancel_date_picker.setOnClickListener(this);
        btn_ok_date_picker.setOnClickListener(this);
    }


    /**
     * Keeps the previous choice in finals for the cancel listener, then resets the selection to
     * the hour and minute captured at creation, so OK with no change picks that time.
     */
    public void openTimePicker(View v) {


        final int keptHour = selectedHour, keptMinutes = selectedMinutes;
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinutes = calendar.get(Calendar.MINUTE);

        dShowTimePicker = new Dialog(this);
        // Unlike the date dialog, this one can be dismissed with Back or by touching outside,
        // which puts back the time chosen before (the one the button shows), or none.
        dShowTimePicker.setCancelable(true);
        dShowTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectedHour = keptHour;
                selectedMinutes = keptMinutes;
            }
        });
        dShowTimePicker.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        View viewShowTimePicker = getLayoutInflater().inflate(R.layout.d_time_picker, null);
        dShowTimePicker.setContentView(viewShowTimePicker);
        dShowTimePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dShowTimePicker.show();


        timePicker = (TimePicker) viewShowTimePicker.findViewById(R.id.time_picker);
        // The activity itself is the listener, so onTimeChanged writes straight into the shared
        // fields.
        timePicker.setOnTimeChangedListener(this);


        Button btn_cancel_time_picker = (Button) viewShowTimePicker.findViewById(R.id.btn_cancel_time_picker);
        Button btn_ok_time_picker = (Button) viewShowTimePicker.findViewById(R.id.btn_ok_time_picker);

        btn_cancel_time_picker.setOnClickListener(this);
        btn_ok_time_picker.setOnClickListener(this);
    }


    /**
     * Dispatches the four picker buttons by id, and each one dismisses its dialog. Cancel resets
     * the fields to 0 and the button to its placeholder, which makeAppointment then reads as not
     * chosen. OK writes the stored value into the button text.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.btn_cancel_date_picker:


                dShowDatePicker.dismiss();

                selectedYear = 0;
                selectedMonth = 0;
                selectedDayOfMonth = 0;

                btn_open_date_picker.setText("DD-MM-YYYY");

                break;


            case R.id.btn_ok_date_picker:

                dShowDatePicker.dismiss();

                // Written year first with no zero padding, so month 3 and day 5 appear after the
                // year as -3-5.
                btn_open_date_picker.setText(selectedYear + "-" + selectedMonth + "-" + selectedDayOfMonth);

                Log.e("LOG_TAG_NEW", "selectedDate = " + selectedDayOfMonth + "-" + selectedMonth + "-" + selectedYear);

                break;


            case R.id.btn_cancel_time_picker:

                dShowTimePicker.dismiss();

                selectedHour = 0;
                selectedMinutes = 0;

                btn_open_time_picker.setText("HH:MM");

                break;


            case R.id.btn_ok_time_picker:

                dShowTimePicker.dismiss();

                // No zero padding: 9 hours and 5 minutes show as 9:5.
                btn_open_time_picker.setText(selectedHour + ":" + selectedMinutes);

                break;
        }
    }

    /**
     * Runs on each wheel change while the time dialog is open, so the fields always hold the last
     * position shown.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        selectedHour = hourOfDay;
        selectedMinutes = minute;

        Log.e("Time", selectedHour + "  " + selectedMinutes);
    }


    /**
     * Holds the view it was attached to and runs that view's check after each edit; only the age
     * field has a case, so for any other view it does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_age:
                    validateAge();
                    break;
            }
        }
    }


    /**
     * Null gives false; otherwise the whole text must match Android's built-in email address
     * pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {

        if (target == null) {

            return false;
        }

        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public void makeAppointment(View v) {
        patientName = etGetPatientsName.getText().toString();
        patientEmail = etGetPatientsEmail.getText().toString();
        patientNumber = etGetPatientsNumber.getText().toString();

         // Checks run in the order age, date, time, and only the first failure is reported.
         if (validateAge()) {
             age = inputAge.getText().toString();

             if (selectedYear == 0) {
                 Toast.makeText(this, "Select Date", Toast.LENGTH_LONG).show();
             } else if (selectedHour == 0) {
                 Toast.makeText(this, "Select Time", Toast.LENGTH_LONG).show();
             } else {

                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookAppointment.this);

                 // Not cancelable, so the dialog closes only through Yes or No.
                 alertDialogBuilder
                         .setMessage("Click YES to book this Appointment")
                         .setCancelable(false)

                         .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {

                                 dialog.dismiss();

                                 // A new task is made for each confirmation, since an AsyncTask
                                 // can run only once; the field is kept so onDestroy can close its
                                 // dialog.
                                 b_makeAppointment = new MakeAppointment(patientName, patientEmail, patientNumber);
                                 b_makeAppointment.execute();
                             }
                         })


                         .setNegativeButton("No", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                             }
                         });

// create alert dialog
                 AlertDialog alertDialog = alertDialogBuilder.create();
                 alertDialog.show();
             }
         }

    }


    /**
     * Sends the doctor a push notice for the booked slot and only logs the reply. Here the date
     * reads day first, e.g. 5-3- and then the year, the reverse of the booking request's order.
     */
    public class SendNotificationToDocter extends AsyncTask<Void, Void, String> {


        String patientName, patientEmail, patientNumber;

        public SendNotificationToDocter(String _patientName, String _patientEmail, String _patientNumber) {

            this.patientName = _patientName;
            this.patientEmail = _patientEmail;
            this.patientNumber = _patientNumber;
        }


        @Override
        protected String doInBackground(Void... params) {
            // The fields are read on the background thread when the task runs, not when it is
            // created.
            String date = selectedDayOfMonth + "-" + selectedMonth + "-" + selectedYear;
            String time = selectedHour + ":" + selectedMinutes;
            String url = getResources().getString(R.string.url) + "doctorpushnotification.php";

            WebServices ws = new WebServices();

            return ws.sendNotificationToDocter(dId, patientName, patientEmail, patientNumber, date, time, url);
        }


        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("Push*************", result);
            }

        }


    }


    public class MakeAppointment extends AsyncTask<Void, Void, String> {

        String patientName, patientEmail, patientNumber;

        private ProgressDialog pDialog;

        public MakeAppointment(String _patientName, String _patientEmail, String _patientNumber) {

            this.patientName = _patientName;
            this.patientEmail = _patientEmail;
            this.patientNumber = _patientNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate spinner, so the progress value set below has no visible effect.
            pDialog = new ProgressDialog(BookAppointment.this);
            pDialog.setMessage("Booking Appointment");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {


            // Date and time are read from the activity fields when the background work runs; the
            // date is year-month-day with no padding.
            String date = selectedYear + "-" + selectedMonth + "-" + selectedDayOfMonth;
            String time = selectedHour + ":" + selectedMinutes;

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("center_id", "c");
            requestParams.put("patient_id", registration_id);
            requestParams.put("doctor_id", dId);
            requestParams.put("patient_name", patientName);
            requestParams.put("patient_email", patientEmail);
            requestParams.put("patient_mobile", patientNumber);
            requestParams.put("schedule_date", date);
            requestParams.put("schedule_time", time);
            requestParams.put("patient_age", age);
            String url = getResources().getString(R.string.url) + "bookapointment.php";

            WebServices ws = new WebServices();

            // funcGlobal's reply goes to onPostExecute, which treats null as the server being
            // unreachable.
            return ws.funcGlobal(requestParams, url);
        }


        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null)
                pDialog.dismiss();
            if (result != null) {

                Log.e("Appoint Return", result);

                try {

                    // A reply that is not JSON, or that lacks the result or data key, throws
                    // JSONException and is only printed, so the user sees no message.
                    JSONObject jsonObjectMain = new JSONObject(result);

                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // Only the string 1 counts as success; data holds the message shown in either
                    // case.
                    if (status.equals("1")) {

                        Intent i = new Intent(BookAppointment.this, Dashboard.class);
                        startActivity(i);
                        Toast.makeText(BookAppointment.this, msg, Toast.LENGTH_LONG).show();


                        // The notice goes out only after a successful booking, with the same
                        // contact details.
                        SendNotificationToDocter n_SendNotificationToDocter = new SendNotificationToDocter(patientName, patientEmail, patientNumber);
                        n_SendNotificationToDocter.execute();


                    } else {
                        Toast.makeText(BookAppointment.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(BookAppointment.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }

        }


    }


    /**
     * Every item is reported as handled; the home arrow goes through onBackPressed so it gets the
     * same exit animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The booking's dialog belongs to this window, so it closes with it.
        if (b_makeAppointment != null && b_makeAppointment.pDialog != null) {
            b_makeAppointment.pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so the slide-out animation replaces the default one for this
        // finishing screen.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);

    }
}
