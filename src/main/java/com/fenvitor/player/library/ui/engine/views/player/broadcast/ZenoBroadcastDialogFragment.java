/*
 * Shows a call-in dialog where the user enters a name and subject, asks ZenoBroadcastManager for
 * access, and then switches to an in-call view with a running timer. onViewCreated first checks
 * the RECORD_AUDIO permission, then binds the views and sets up input checks, the speaker toggle
 * and a pulsing header background. connect() flips isConnectionRequestSent and passes this
 * fragment to requestAccess as the LiveCallUIListener, and the manager reports back through
 * onJoined and onCallEnded. Each dismiss() call leads to onDismiss, which unsubscribes, stops the
 * pulse, turns the speakerphone off and leaves the call.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Image;

import rx.Subscription;

public class ZenoBroadcastDialogFragment extends DialogFragment implements LiveCallUIListener {

    private static final String TAG = ZenoBroadcastDialogFragment.class.getName();
    /**
     * Tags the permission request so the bus subscriber can pick out its own result; results with
     * other request codes are ignored.
     */
    private static final int REQUEST_AUDIO = 1002;

    private TextView title;
    private TextView description;
    private TextInputEditText name;
    private TextInputEditText subject;
    private Button connectButton;
    private View inputLayout;
    private View connectedLayout;
    private Chronometer chronometer;
    private TextInputLayout nameInputLayout;
    private TextInputLayout subjectInputLayout;
    private View bg;
    private Animation zoomInAnimation;
    private ShapeRipple ripple;
    private ValueAnimator bounceValueAnimator;
    /**
     * False while the form is showing; set to true by a valid connect(), after which the connect
     * button acts as an end-call button; onDismiss sets it back to false.
     */
    private boolean isConnectionRequestSent;
    /**
     * Stays null when the permission was already granted at startup, which is why onDismiss checks
     * it before unsubscribing.
     */
    private Subscription permissionSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ZenoBroadcastDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.broadcast_dialog_fragment, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, so it is set
        // here, right after the base dialog is built and before the fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before any view is bound; if the user denies the permission, the subscription set
        // up here closes the dialog.
        checkAudioPermissions(getContext());

        name = view.findViewById(R.id.name);
        subject = view.findViewById(R.id.subject);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        connectButton = view.findViewById(R.id.button);
        bg = view.findViewById(R.id.bg);
        inputLayout = view.findViewById(R.id.input_layout);
        connectedLayout = view.findViewById(R.id.connected_layout);
        chronometer = view.findViewById(R.id.chronometer);
        nameInputLayout = view.findViewById(R.id.name_input_layout);
        subjectInputLayout = view.findViewById(R.id.subject_input_layout);

        title.setText(StringsManager.getInstance().getString(R.string.an_callin_dialog_title));

        // setupZoomInAnimation's listener uses ripple, which setupRipple assigns one line later;
        // this works because the listener only runs when onJoined starts the animation.
        // animateIconBg must come after bg is bound.
        setupCloseButton(view);
        setupInputFields();
        setupConnectButton();
        setupSpeaker(view);
        setupZoomInAnimation(view);
        setupRipple(view);
        animateIconBg();
    }

    /**
     * Requests RECORD_AUDIO from the host Activity only when it is missing, then waits on
     * UserPermissionsBus for the outcome instead of overriding a permission-result callback here.
     */
    private void checkAudioPermissions(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            permissionSubscription = UserPermissionsBus.getInstance().observe().subscribe(userPermission -> {
                    Log.d(TAG, "permissionSubscription " + userPermission);
                    // Folds every grant result into one flag, so {GRANTED, DENIED} gives false; an
                    // empty result array leaves it true and so never dismisses.
                    boolean allGranted = true;
                    for (int i : userPermission.getGrantResults()) {
                        allGranted = allGranted && (i == PackageManager.PERMISSION_GRANTED);
                    }

                    // The dialog closes only when the REQUEST_AUDIO result holds at least one
                    // denial.
                    if (userPermission.requestCode == REQUEST_AUDIO && !allGranted) {
                        dismiss();
                    }
                },
                Throwable::printStackTrace);
        }
    }

    private void setupCloseButton(@NonNull View view) {
        View close = view.findViewById(R.id.close);
        close.setOnClickListener(view1 -> dismiss());
    }

    private void setupInputFields() {
        name.setHint(StringsManager.getInstance().getString(R.string.an_callin_dialog_name_placeholder));
        subject.setHint(StringsManager.getInstance().getString(R.string.an_callin_dialog_subject_placeholder));

        // The watchers fire only after an edit, so the fields start without errors; clearing a
        // field shows its error and typing into it removes the error again.
        name.addTextChangedListener(getTextWatcher(nameInputLayout, StringsManager.getInstance().getString(R.string.an_please_enter_name)));

        subject.addTextChangedListener(getTextWatcher(subjectInputLayout, StringsManager.getInstance().getString(R.string.an_please_enter_subject)));

        // Done on the subject field hides the keyboard and then takes the same connect() path as
        // the button.
        subject.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(subject);
                connect();
                return true;
            }

            return false;
        });
    }

    private void hideKeyboard(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @NonNull
    private TextWatcher getTextWatcher(final TextInputLayout inputLayout, final String error) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tests raw length, so whitespace counts as content here, while connect() applies
                // StringUtil.isStringEmpty to the same text.
                if (editable.length() == 0) {
                    inputLayout.setError(error);
                } else {
                    inputLayout.setError(null);
                }
            }
        };
    }

    /**
     * A single button handles both steps: the first press submits the request and any press after
     * that closes the dialog.
     */
    private void setupConnectButton() {
        connectButton.setText(StringsManager.getInstance().getString(R.string.an_callin_dialog_button_title));
        connectButton.setOnClickListener(view -> {
                if (!this.isConnectionRequestSent) {
                    connect();
                } else {
                    dismiss();
                }
            }
        );
    }

    /**
     * Both fields must pass StringUtil.isStringEmpty before anything is sent. On failure, each
     * empty field gets its own error and a filled field's state is left alone, so both errors can
     * show at once.
     */
    private void connect() {
        if (!StringUtil.isStringEmpty(name.getText().toString()) && !StringUtil.isStringEmpty(subject.getText().toString())) {
            this.isConnectionRequestSent = true;
            inputLayout.setVisibility(View.GONE);
            connectButton.setBackgroundColor(getResources().getColor(R.color.zeno_broadcast_disconnect_color));
            connectButton.setText(StringsManager.getInstance().getString(R.string.an_callin_end_call));
            title.setText(StringsManager.getInstance().getString(R.string.an_callin_waiting_title));
            description.setVisibility(View.VISIBLE);
            description.setText(StringsManager.getInstance().getString(R.string.an_callin_waiting_text));
            // Comes after the UI switches to the waiting state, so an early onJoined callback
            // finds the form already hidden.
            ZenoBroadcastManager.getInstance().requestAccess(this, name.getText().toString(), subject.getText().toString());
        } else {
            if (StringUtil.isStringEmpty(name.getText().toString())) {
                nameInputLayout.setError(StringsManager.getInstance().getString(R.string.an_please_enter_name));
            }

            if (StringUtil.isStringEmpty(subject.getText().toString())) {
                subjectInputLayout.setError(StringsManager.getInstance().getString(R.string.an_please_enter_subject));
            }
        }
    }

    private void setupSpeaker(@NonNull View view) {
        CheckBox speaker = view.findViewById(R.id.speaker);
        TextView speakerTitle = view.findViewById(R.id.speaker_title);
        speakerTitle.setText(StringsManager.getInstance().getString(R.string.an_speaker_off));

        speaker.setOnCheckedChangeListener((compoundButton, b) -> {
            AudioManager audioManager =
                    (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Switches the audio mode to in-call on every toggle, before the speakerphone state is
            // changed.
            audioManager.setMode(AudioManager.MODE_IN_CALL);

            // Acts only when the checkbox and the real speakerphone state differ. If they already
            // match, for example because the speakerphone was turned on elsewhere, the label stays
            // as it is.
            if (!audioManager.isSpeakerphoneOn() && b) {
                audioManager.setSpeakerphoneOn(true);
                speakerTitle.setText(StringsManager.getInstance().getString(R.string.an_speaker_on));
            } else if (audioManager.isSpeakerphoneOn() && !b) {
                audioManager.setSpeakerphoneOn(false);
                speakerTitle.setText(StringsManager.getInstance().getString(R.string.an_speaker_off));
            }
        });
    }

    /**
     * Loaded once and reused by onJoined. When it ends, the hidden ripple is made visible and
     * fades in from alpha 0 to 1 over 1000 ms.
     */
    private void setupZoomInAnimation(@NonNull View view) {
        zoomInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.zoom_in_animation);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ripple.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1000);
                ripple.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setupRipple(@NonNull View view) {
        ripple = view.findViewById(R.id.ripple);
        ripple.setRippleShape(new Image(R.drawable.zb_header_bg));
        // Stays invisible through the waiting phase and only appears after the zoom-in that starts
        // once the call is joined.
        ripple.setVisibility(View.INVISIBLE);
    }

    /**
     * Bounce animation
     */
    private void animateIconBg() {
        // The drawable's intrinsic width is the base size for both dimensions, so bg stays square.
        // For example, a 100 px width at value 1.3 gives a 130 by 130 layout.
        final float width = getResources().getDrawable(R.drawable.zb_header_bg).getIntrinsicWidth();
        bounceValueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f);
        bounceValueAnimator.setDuration(1500);
        bounceValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The pulse runs 1.0 to 1.3 and back with no end, until onJoined or onDismiss cancels it.
        bounceValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Each frame rewrites bg's layout params in place, and requestLayout is needed for the new
        // size to be measured and drawn.
        bounceValueAnimator.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                bg.getLayoutParams().width = (int) (width * value);
                bg.getLayoutParams().height = (int) (width * value);
                bg.requestLayout();
            }
        );
        bounceValueAnimator.start();
    }

    /**
     * The manager may call this from another thread, so all view work is posted to the UI thread.
     * Player playback is paused, the pulse is replaced by the zoom-in, and the in-call layout is
     * shown.
     */
    @Override
    public void onJoined() {
        getActivity().runOnUiThread(() -> {
                PlayerManager.getInstance().pause();
                bounceValueAnimator.cancel();
                bg.startAnimation(zoomInAnimation);
                connectedLayout.setVisibility(View.VISIBLE);
                // Setting the base to now makes the timer start at zero from the moment of joining
                // rather than from when the dialog opened.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                title.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
            }
        );
    }

    @Override
    public void onCallEnded() {
        // Dismissing on the UI thread ends in onDismiss, which also calls leaveCall on the
        // manager.
        getActivity().runOnUiThread(this::dismiss);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting the flag means the button goes back to connect mode if this fragment instance
        // is shown again.
        this.isConnectionRequestSent = false;
        if (this.permissionSubscription != null) {
            this.permissionSubscription.unsubscribe();
        }
        if (this.bounceValueAnimator != null) {
            this.bounceValueAnimator.cancel();
        }
        // Takes the AudioManager from the dialog's own context rather than the fragment's, then
        // turns off the speakerphone that setupSpeaker may have turned on.
        AudioManager audioManager = (AudioManager) ((Dialog) dialog).getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        ZenoBroadcastManager.getInstance().leaveCall();
    }

}
