/*
 * Shows a non-cancelable registration form for an auction, colored from the stored design, that
 * collects a first name, last name and email. The confirm button has two roles, chosen by its
 * label. As register, it checks connectivity and email format, then posts a RegisterRequest and
 * stores the bidder with the returned uuid in PreferencesManager. As reset, it clears the stored
 * registration and reopens the fields. When a bidder is already stored, the fields are filled and
 * locked, and a VerifyRequest sets the status text and switches the button to reset. Network
 * results are handled on the main thread, and their subscriptions are held in a
 * CompositeDisposable that onDestroy clears.
 */
package com.taldavel.android.auctions.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.auctions.R;
import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.model.Bidder;
import com.taldavel.android.auctions.model.Design;
import com.taldavel.android.auctions.model.Registration;
import com.taldavel.android.auctions.utils.NetworkUtils;
import com.taldavel.android.auctions.utils.PreferencesManager;
import com.taldavel.android.auctions.webservice.requests.auctions.RegisterRequest;
import com.taldavel.android.auctions.webservice.requests.auctions.VerifyRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class RegisterDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate; its register URL is the endpoint for both the register
     * and verify requests.
     */
    private Auction auction;
    /**
     * Inflated form root, kept as a field so the verify callbacks can find the status, message and
     * button views after onCreateDialog returns.
     */
    private View v;
    /**
     * Non-null while a registration call is pending, which makes registerBidder ignore repeated
     * taps; both result callbacks set it back to null.
     */
    private RegisterRequest registerRequest;
    /**
     * Collects the register and verify subscriptions so they can all be dropped together when the
     * fragment is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Sets no arguments, so the caller must supply a bundle holding the Auction under the key
     * "auction" before the dialog is shown.
     */
    public static RegisterDialog newInstance() {
        RegisterDialog fragment = new RegisterDialog();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            auction = (Auction) b.getSerializable("auction");
        }
    }

    @Override
    public void onDestroy() {
        // Clearing before super disposes pending requests, so their callbacks no longer run
        // against this fragment's views or context.
        disposables.clear();
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle onSavedInstanceState) {
        // Colors start as the app's accent and primary resources and are replaced by the stored
        // design when one exists.
        Design design = PreferencesManager.INSTANCE.getDesign();
        int navigationBarTitleColor = getContext().getResources().getColor(R.color.colorAccent);
        int navigationBarColor = getContext().getResources().getColor(R.color.colorPrimary);

        if (design != null) {
            // Color.parseColor throws on a malformed string. The title color is parsed first, so
            // if only the bar color fails, the parsed title color stays and the bar keeps its
            // default.
            try {
                navigationBarTitleColor = Color.parseColor(design.getNavigationBarTitleColor());
                navigationBarColor = Color.parseColor(design.getNavigationBarColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A null parent is passed because the view is handed to the dialog through setView.
        v = inflater.inflate(R.layout.register_dialog, null);

        RelativeLayout rltitle = (RelativeLayout) v.findViewById(R.id.rlTitle);
        rltitle.setBackgroundColor(navigationBarColor);

        TextView title = (TextView) v.findViewById(R.id.title);

        TextView firstNameTextView = (TextView) v.findViewById(R.id.first_name_input_label);
        firstNameTextView.setText(R.string.first_name);

        TextView lastNameTextView = (TextView) v.findViewById(R.id.last_name_input_label);
        lastNameTextView.setText(R.string.last_name);

        TextView emailTextView = (TextView) v.findViewById(R.id.email_input_label);
        emailTextView.setText(R.string.email);

        final EditText firstNameEdit = (EditText) v.findViewById(R.id.first_name_input);
        final EditText lastNameEdit = (EditText) v.findViewById(R.id.last_name_input);
        final EditText emailEdit = (EditText) v.findViewById(R.id.email_input);
        final TextView verified = (TextView) v.findViewById(R.id.verified_status);

        final TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setTextColor(navigationBarTitleColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The confirm button is enabled and disabled by the text watchers below, so we keep a reference to it.
        final Button confirmButton = (Button) v.findViewById(R.id.confirm);

        // The button shape is tinted with the bar color; SRC_ATOP keeps the shape's alpha, so only
        // its painted area takes the color.
        Drawable background = getResources().getDrawable(R.drawable.button_shape);
        background.setColorFilter(navigationBarColor, PorterDuff.Mode.SRC_ATOP);

        confirmButton.setBackground(background);
        confirmButton.setTextColor(navigationBarTitleColor);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the form's state: register submits the fields,
                // reset clears them. Both verifyBidder and the reset branch below set this label.
                if(confirmButton.getText().equals(getResources().getString(R.string.register))) {
                    // Connectivity is checked before the email format, so an offline user gets the
                    // no-internet toast even with an invalid address.
                    if (NetworkUtils.isConnected(getActivity())) {
                        CharSequence email = emailEdit.getText();

                        // Names only need to be non-empty, which the text watchers enforce, while
                        // the email must also match the platform address pattern.
                        if (isValidEmail(email)) {
                            Bidder b = new Bidder();
                            b.setFirstName(firstNameEdit.getText().toString());
                            b.setLastName(lastNameEdit.getText().toString());
                            b.setEmail(emailEdit.getText().toString());

                            registerBidder(b);
                        } else {
                            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reset wipes the stored registration, empties and unlocks all three fields,
                    // restores the register label and hides the status. Emptying the fields fires
                    // the watchers, which disable the button until all three are filled again.
                    if(confirmButton.getText().equals(getResources().getString(R.string.reset))) {
                        PreferencesManager.INSTANCE.resetRegistration();
                        firstNameEdit.setText("");
                        firstNameEdit.setEnabled(true);
                        lastNameEdit.setText("");
                        lastNameEdit.setEnabled(true);
                        emailEdit.setText("");
                        emailEdit.setEnabled(true);
                        confirmButton.setText(getResources().getString(R.string.register));
                        verified.setVisibility(View.GONE);
                    }
                }
            }
        });

        builder.setView(v);
        // Back presses and outside taps do not close the form; only cancel or a successful
        // registration dismiss it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // A stored bidder means registration already took place, so its data is shown read-only
        // and checked with the server. The watchers are added after this block, so these setText
        // calls do not run them.
        if(PreferencesManager.INSTANCE.getBidder() != null) {
            Bidder bidder = PreferencesManager.INSTANCE.getBidder();
            firstNameEdit.setText(bidder.getFirstName());
            firstNameEdit.setEnabled(false);
            lastNameEdit.setText(bidder.getLastName());
            lastNameEdit.setEnabled(false);
            emailEdit.setText(bidder.getEmail());
            emailEdit.setEnabled(false);

            verifyBidder(bidder);
        }

        // Here we disable the confirm button when entering the dialog in case no text is in the EditTexts.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // This only ever disables the button. With a stored bidder all three fields are
                // filled, so the button stays enabled for its reset role.
                if ((firstNameEdit.getText().toString().equals("")) || (lastNameEdit.getText().toString().equals("")) || (emailEdit.getText().toString().equals("")))
                    confirmButton.setEnabled(false);
            }
        });

        // Each watcher enables the button only when its own text and the other two fields are all
        // non-empty. For example, filling all three and then clearing the first name disables it
        // again.
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Check if edittext is empty
                if (!s.toString().equals("") && !lastNameEdit.getText().toString().equals("") && !emailEdit.getText().toString().equals("")) {
                    // Enable ok button
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    confirmButton.setEnabled(true);
                } else {
                    // Some field is empty. Disable the button.

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    confirmButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Same rule as the first-name watcher, with the last name as the edited field.
        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Check if edittext is empty
                if (!s.toString().equals("") && !firstNameEdit.getText().toString().equals("") && !emailEdit.getText().toString().equals("")) {
                    // Enable ok button
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    confirmButton.setEnabled(true);
                } else {

                    // Some field is empty. Disable the button.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    confirmButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Same rule again, with the email as the edited field.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Check if edittext is empty
                if (!s.toString().equals("") && !firstNameEdit.getText().toString().equals("") && !lastNameEdit.getText().toString().equals("")) {
                    // Enable ok button
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    confirmButton.setEnabled(true);
                } else {

                    // Some field is empty. Disable the button.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    confirmButton.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        return dialog;
    }

    /**
     * Sends the form's names and email with the auction's register URL. The request is subscribed
     * on the io scheduler and its result is delivered on the main thread.
     */
    public void registerBidder(final Bidder b) {
        // A second tap while a request is pending does nothing, because this field is still set.
        if (registerRequest == null) {
            Object[] params = {b.getFirstName(), b.getLastName(), b.getEmail(), auction.getRegisterUrl()};

            registerRequest = new RegisterRequest(getContext(), params);

            disposables.add(registerRequest.execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ArrayList<Bidder>>() {
                        @Override
                        public void accept(ArrayList<Bidder> bidder) throws Exception {
                            // Only the first returned bidder's uuid is used. It is copied onto the
                            // local bidder, which is then stored, so the next time this dialog
                            // opens it takes the verify path.
                            b.setUuid(bidder.get(0).getUuid());
                            PreferencesManager.INSTANCE.setBidder(b);

                            // The success alert is built from this fragment's context and
                            // activity, so it is created before dismiss runs.
                            showRegistrationSuccessAlert();
                            dismiss();

                            registerRequest = null;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the form stays open and the guard is cleared, so the user
                            // can tap register again.
                            showRegistrationFailAlert();
                            throwable.printStackTrace();

                            registerRequest = null;
                        }
                    }));
        }
    }

    /**
     * Asks the server whether the stored bidder is confirmed, using the register URL and the
     * bidder's uuid, then updates the status text, message and button label.
     */
    public void verifyBidder(final Bidder b) {
        Object[] params = {auction.getRegisterUrl(), b.getUuid()};

        final VerifyRequest verifyRequest = new VerifyRequest(getContext(), params);

        disposables.add(verifyRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ArrayList<Registration>>() {
                    @Override
                    public void accept(ArrayList<Registration> registration) throws Exception {
                        if (v != null) {
                            // Only the first registration entry decides the outcome. Verified
                            // shows the confirmed text in the leading style; otherwise the
                            // not-confirmed text appears in the outbid style with a check-email
                            // message.
                            if (registration.get(0).isVerified()) {

                                TextView message = (TextView) v.findViewById(R.id.registration_message);
                                message.setText(getString(R.string.registration_confirm));

                                TextView verified = (TextView) v.findViewById(R.id.verified_status);
                                verified.setText(getString(R.string.confirmed));
                                verified.setVisibility(View.VISIBLE);
                                verified.setTextAppearance(getContext(), R.style.CurrentPriceStyle_Leading);

                                final Button button = (Button) v.findViewById(R.id.confirm);
                                // Both outcomes set the label to reset, which sends the next tap
                                // to the reset branch of the confirm listener.
                                button.setText(getString(R.string.reset));
                            } else {
                                final TextView verified = (TextView) v.findViewById(R.id.verified_status);
                                verified.setText(getString(R.string.not_confirmed));

                                TextView message = (TextView) v.findViewById(R.id.registration_message);
                                message.setText(getString(R.string.registration_check_email));

                                verified.setTextAppearance(getContext(), R.style.CurrentPriceStyle_Outbid);

                                final Button button = (Button) v.findViewById(R.id.confirm);
                                button.setText(getString(R.string.reset));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed verify call is shown the same way as an unverified result.
                        if (v != null) {
                            final TextView verified = (TextView) v.findViewById(R.id.verified_status);
                            verified.setText(getString(R.string.not_confirmed));

                            TextView message = (TextView) v.findViewById(R.id.registration_message);
                            message.setText(getString(R.string.registration_check_email));

                            verified.setTextAppearance(getContext(), R.style.CurrentPriceStyle_Outbid);

                            final Button button = (Button) v.findViewById(R.id.confirm);
                            button.setText(getString(R.string.reset));
                        }

                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * TextUtils.isEmpty rejects null or empty input before the pattern runs; an address with no at
     * sign, for example, then fails the EMAIL_ADDRESS match.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds a warning alert from the shared alert layout. OK only closes it, while the negative
     * button also clears the stored registration.
     */
    private void showRegistrationFailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.alert, null);

        TextView alertTitle = (TextView) v.findViewById(R.id.title);
        alertTitle.setText(R.string.warning);

        TextView message = (TextView) v.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.registration_fail));

        builder.setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.reset_registration, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PreferencesManager.INSTANCE.resetRegistration();
                    }
                });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The layout is applied after show, once the alert's window is displayed, so that the
        // window wraps its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the same alert layout with a congratulation title and asks the user to check their
     * email; its only button closes it.
     */
    private void showRegistrationSuccessAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.alert, null);

        TextView alertTitle = (TextView) v.findViewById(R.id.title);
        alertTitle.setText(R.string.congratulation);

        TextView message = (TextView) v.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.registration_check_email));

        builder.setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
