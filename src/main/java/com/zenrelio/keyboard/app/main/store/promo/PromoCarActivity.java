/*
 * Collects a car promotion entry (name, surname, phone, email, address, city, date of birth),
 * checks it on the device, and saves it to a Parse "CarPromotion" class unless an entry with the
 * same phone or email already exists. onCreate binds the views, chooses between the form and the
 * done screen from a stored flag, and wires the listeners. The spinner callback fills city and the
 * date picker callback sets ageEligible, and the submit listener reads both. Three containers take
 * turns on screen: the scrollable form, a loading panel while Parse calls run, and a done panel
 * after a successful save.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputEditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.zenrelio.keyboard.utils.SdkCompat;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the date picker result and the city spinner, so those callbacks
 * write straight into this activity's fields.
 */
public class PromoCarActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener {

    private TextInputEditText nameInput;
    private TextInputEditText surnameInput;
    private TextInputEditText emailInput;
    private TextInputEditText phoneInput;
    private TextInputEditText addressInput;
    private TextInputEditText dateOfBirthInput;
    /**
     * Hidden at bind time and shown only after a failed duplicate check or a failed Parse call,
     * with the matching message set first.
     */
    private TextView errorText;
    private CheckBox termsCheckBox;
    private TextView checkBoxText;
    private Button submitButton;
    private Button doneButton;
    private TextView policyText;
    private LinearLayout loadingLayout;
    private ScrollView formLayout;
    private LinearLayout doneLayout;
    /**
     * Holds the text of the spinner item last reported by onItemSelected, and is compared with the
     * choose-city placeholder string.
     */
    private String city;
    private Toolbar toolbar;

    private final String prefix = "ACME ";
    /**
     * Starts false, so submitting is blocked until a date of birth passes the age check in
     * onDateSet, and each new pick overwrites it.
     */
    private boolean ageEligible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_car);
        SdkCompat.setStatusBarColor(getWindow(),
                ViewUtils.getColor(this, R.color.colorPrimaryDark));
        setTitle("");
        bindViews();
        // The flag is written only after a successful save, so the activity reopens on the done
        // panel and not on the form.
        if (AppPreferences.getInstance().isCarPromoSubmitted()) {
            doneLayout.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
        } else {
            doneLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
        }
        setupCitySpinner();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(submitListener);
        doneButton.setOnClickListener(backListener);
        dateOfBirthInput.setOnTouchListener(dateOfBirthTouchListener);
        policyText.setOnClickListener(policyListener);
        // The watcher gets only a weak reference to the phone field, so it does not by itself keep
        // the view alive.
        PhoneTextWatcher watcher = new PhoneTextWatcher(new WeakReference<>(phoneInput));
        phoneInput.addTextChangedListener(watcher);
        // Caps the phone text at 14 characters, the exact length isPhoneValid requires, so a
        // number can be neither too long nor pass with fewer characters.
        phoneInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(14)
        });
    }

    private void setupCitySpinner() {
        Spinner spinner = findViewById(R.id.city);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.cities, R.layout.item_city);
        // Uses the same item layout for the closed spinner and its drop-down rows.
        adapter.setDropDownViewResource(R.layout.item_city);
        spinner.setAdapter(adapter);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        nameInput = findViewById(R.id.name);
        surnameInput = findViewById(R.id.surname);
        emailInput = findViewById(R.id.email);
        phoneInput = findViewById(R.id.phone);
        addressInput = findViewById(R.id.address);
        dateOfBirthInput = findViewById(R.id.date_of_birth);
        submitButton = findViewById(R.id.submit);
        doneButton = findViewById(R.id.done);
        errorText = findViewById(R.id.error_text);
        // Hidden here so the form opens without an error, whatever the layout sets.
        errorText.setVisibility(View.GONE);
        termsCheckBox = findViewById(R.id.icon_check_box);
        checkBoxText = findViewById(R.id.check_box_text);
        // Lets links inside the checkbox label respond to taps.
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText = findViewById(R.id.promo_policy_text);
        loadingLayout = findViewById(R.id.loading_layout);
        formLayout = findViewById(R.id.form_layout);
        doneLayout = findViewById(R.id.done_layout);
    }

    /**
     * Both names must consist only of ASCII letters, Turkish letters and whitespace, so "Ayşe Nur"
     * passes while "Ann-Marie" or a name with digits fails. The star means an empty name also
     * matches, which is why areFieldsFilled runs before this in the submit chain. The name is
     * checked before the surname, so only the first bad one gets a toast.
     */
    public boolean validateName() {
        Pattern p = Pattern.compile("[a-zA-ZçğışöüÇĞİŞÖÜ \t\n\\x0B\f\r]*");
        Matcher m = p.matcher(nameInput.getText().toString());
        if (!m.matches()) {
            Toast.makeText(this, R.string.enter_valid_name, Toast.LENGTH_LONG).show();
            return false;
        }
        m = p.matcher(surnameInput.getText().toString());
        if (!m.matches()) {
            Toast.makeText(this, R.string.enter_valid_lastname, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public boolean validateCity() {
        // city holds the spinner item's text, so leaving the spinner on the choose-city
        // placeholder string counts as no choice.
        if (city.equals(this.getResources().getString(R.string.choose_city))) {
            Toast.makeText(this, R.string.enter_city, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public boolean validateEmail(String emailString) {
        EmailValidator myValidator = new EmailValidator();
        if (!myValidator.isValid(emailString)) {
            Toast.makeText(this, R.string.enter_email, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean isPhoneValid() {
        // Checks length only, against the 14 characters the length filter allows; the characters
        // themselves are not checked here.
        return phoneInput.getText().toString().length() == 14;
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one with its own toast.
     * Address is not among them, so it may be left blank.
     */
    private boolean areFieldsFilled() {
        if (nameInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (surnameInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_last_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (phoneInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_LONG).show();
            return false;
        } else if (emailInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_email, Toast.LENGTH_LONG).show();
            return false;
        } else if (city.equals(getResources().getString(R.string.choose_city))) {
            Toast.makeText(this, R.string.enter_city, Toast.LENGTH_LONG).show();
            return false;
        } else if (dateOfBirthInput.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_dob, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        city = (String) parent.getItemAtPosition(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = new GregorianCalendar(year, month, day);
        GregorianCalendar dob = new GregorianCalendar(year, month, day);
        Calendar before = new GregorianCalendar();
        before.add(Calendar.YEAR, -14);
        // For example, a birth date one day after the date exactly 14 years ago gives
        // before.before(dob) true, so the user is ineligible; a birth date on that very day or
        // earlier is accepted.
        if (before.before(dob)) {
            ageEligible = false;
            // In the ineligible branch only the hint changes to the age message, and the field
            // text is left as it was.
            dateOfBirthInput.setHint(this.getResources().getString(R.string.eligible_age));
        } else {
            ageEligible = true;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // The field shows the date in the medium format of the device locale, and that same
            // string is stored as dateOfBirth.
            dateOfBirthInput.setText(dateFormat.format(c.getTime()));
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before validating; if nothing has focus, a new unattached
            // View supplies the window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = getCurrentFocus();
                if (view == null) {
                    view = new View(PromoCarActivity.this);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The && chain stops at the first check that fails, so only that check's own toast
            // shows. The age flag and the checkbox have no toast here and are handled by the
            // else-if branches below.
            if (areFieldsFilled() && validateName() && isPhoneValid() &&
                    validateEmail(emailInput.getText().toString()) &&
                    validateCity() && ageEligible && termsCheckBox.isChecked()) {
                formLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                // The form is hidden and the loading panel shown before any network call, so the
                // form cannot be submitted again while the query and save run.
                loadingLayout.setVisibility(View.VISIBLE);
                final ParseObject promo = new ParseObject("CarPromotion");
                promo.getObjectId();
                promo.put("firstName", nameInput.getText().toString());
                promo.put("lastName", surnameInput.getText().toString());
                // The stored phone gets the fixed "+90 " prefix in front of the typed text, and
                // the duplicate query and the loop below compare with the same prefixed form.
                promo.put("phone", "+90 " + phoneInput.getText().toString());
                promo.put("email", emailInput.getText().toString());
                promo.put("address", addressInput.getText().toString());
                promo.put("city", city);
                promo.put("dateOfBirth", dateOfBirthInput.getText().toString());
                ParseQuery<ParseObject> phoneQuery = ParseQuery.getQuery("CarPromotion");
                phoneQuery.whereEqualTo("phone", "+90 " + phoneInput.getText().toString());
                ParseQuery<ParseObject> emailQuery = ParseQuery.getQuery("CarPromotion");
                emailQuery.whereEqualTo("email", emailInput.getText().toString());
                List<ParseQuery<ParseObject>> queries = new ArrayList<>();
                queries.add(phoneQuery);
                queries.add(emailQuery);
                // One OR query fetches any existing entry whose phone or email matches, so a
                // single round trip covers both duplicate rules.
                ParseQuery<ParseObject> query = ParseQuery.or(queries);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null) {
                            boolean created = true;
                            // For each match the phone is tested before the email, and the loop
                            // stops at the first hit. If an entry shares both, the user sees the
                            // phone message.
                            for (ParseObject o : objects) {
                                if (o.getString("phone").equals("+90 " + phoneInput.getText().toString())) {
                                    Toast.makeText(PromoCarActivity.this, R.string.phone_number_used,
                                            Toast.LENGTH_LONG).show();
                                    errorText.setText(R.string.phone_number_used);
                                    created = false;
                                    break;
                                } else if (o.getString("email").equals(emailInput.getText().toString())) {
                                    Toast.makeText(PromoCarActivity.this, R.string.email_used, Toast.LENGTH_LONG).show();
                                    errorText.setText(R.string.email_used);
                                    created = false;
                                    break;
                                }
                            }
                            // The save starts only after the query callback runs and finds no
                            // match, so the duplicate check always comes before the write.
                            if (created) {
                                promo.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        loadingLayout.setVisibility(View.GONE);
                                        if (e == null) {
                                            doneLayout.setVisibility(View.VISIBLE);
                                            // The flag is set only after the save succeeds. It is
                                            // what makes onCreate open on the done panel next
                                            // time.
                                            AppPreferences.getInstance().setCarPromoSubmitted();
                                            nameInput.setText("");
                                            surnameInput.setText("");
                                            phoneInput.setText("");
                                            emailInput.setText("");
                                            addressInput.setText("");
                                            dateOfBirthInput.setText("");
                                        } else {
                                            // On a failed save the form comes back scrolled to the
                                            // top so the error text above the fields can be seen,
                                            // and the entered values are kept.
                                            formLayout.scrollTo(0, 0);
                                            errorText.setText(R.string.error_try_again);
                                            formLayout.setVisibility(View.VISIBLE);
                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                // The duplicate branch already set the phone or email message on
                                // errorText inside the loop, so here it is only made visible.
                                loadingLayout.setVisibility(View.GONE);
                                formLayout.scrollTo(0, 0);
                                formLayout.setVisibility(View.VISIBLE);
                                errorText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A failed query is treated like a failed save: generic error, form
                            // shown again, nothing written.
                            loadingLayout.setVisibility(View.GONE);
                            formLayout.scrollTo(0, 0);
                            errorText.setText(R.string.error_try_again);
                            formLayout.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else if (!areFieldsFilled()) {
                Toast.makeText(PromoCarActivity.this, R.string.please_fill_the_data,
                        Toast.LENGTH_LONG).show();
            } else if (!isPhoneValid()) {
                // When the phone has other than 14 characters this inner test decides whether the
                // length toast appears, and it shows only when the length is not 10.
                if (phoneInput.getText().toString().length() != 10) {
                    Toast.makeText(PromoCarActivity.this, R.string.phone_length_validation, Toast.LENGTH_LONG).show();
                }
            } else if (!ageEligible) {
                Toast.makeText(PromoCarActivity.this, R.string.eligible_age, Toast.LENGTH_LONG).show();
            } else if (!termsCheckBox.isChecked()) {
                Toast.makeText(PromoCarActivity.this, R.string.accept_terms_and_conditions, Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnTouchListener dateOfBirthTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch listener takes the place of normal editing for the date field: pressing
            // down opens the picker fragment, and lifting the finger calls performClick so click
            // handling and accessibility still get the tap.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    break;
                case MotionEvent.ACTION_DOWN:
                    DatePickerFragment fragment = new DatePickerFragment();
                    fragment.show(getSupportFragmentManager(), "dobPicker");
                    break;
                default:
                    break;
            }
            // Returning true consumes every touch event, so the field never gets its default touch
            // handling and the user cannot type a date by hand.
            return true;
        }
    };

    private View.OnClickListener policyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PromoCarActivity.this);
            builder.setTitle(R.string.promo_conditions_campaign_title);
            builder.setMessage(R.string.policy_text);
            builder.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The message view is looked up on the dialog returned by show(), and its text is
            // centered.
            final AlertDialog alert = builder.show();
            TextView textView = alert.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
        }
    };

    /**
     * Used by the done panel's button and does the same as the toolbar's up arrow, which also
     * calls onBackPressed.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
}
