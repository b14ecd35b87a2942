/*
 * Asks why an ad is reported and passes the chosen reason and any comments to a listener. The four
 * radio buttons are labelled from StringsManager, then an AlertDialog wraps the layout. Its submit
 * button is rewired once the dialog is shown, so the dialog only closes on submit when a reason is
 * checked. Cancel always closes it without calling the listener.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Asks why an ad is reported (one reason from a list, plus optional comments) and hands both to
 * the listener on submit.
 */
public class AdReportDialog extends DialogFragment {

    /**
     * Parallel to REASON_STRINGS: the button at each index gets the text at the same index, so
     * both arrays must keep the same length and order.
     */
    private static final int[] REASON_IDS = {R.id.ad_report_reason_offensive, R.id.ad_report_reason_repetitive,
            R.id.ad_report_reason_irrelevant, R.id.ad_report_reason_other};
    private static final int[] REASON_STRINGS = {R.string.an_report_ad_reason_offensive, R.string.an_report_ad_reason_repetitive,
            R.string.an_report_ad_reason_irrelevant, R.string.an_report_ad_reason_other};

    private AdReportDialogListener listener;

    public void setListener(AdReportDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StringsManager strings = StringsManager.getInstance();
        // No parent is passed, since the dialog places the view itself through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.an_ad_report_dialog, null);
        RadioGroup reasons = view.findViewById(R.id.ad_report_reasons);
        for (int i = 0; i < REASON_IDS.length; i++) {
            ((RadioButton) view.findViewById(REASON_IDS[i])).setText(strings.getString(REASON_STRINGS[i]));
        }
        EditText comments = view.findViewById(R.id.ad_report_comments);
        comments.setHint(strings.getString(R.string.an_report_ad_comments_hint));

        // The positive button has no listener yet. The one set when the dialog is shown replaces
        // the default handling, which would close the dialog on every click.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(strings.getString(R.string.an_report_ad_title))
                .setView(view)
                .setPositiveButton(strings.getString(R.string.an_report_ad_submit), null)
                .setNegativeButton(strings.getString(R.string.an_cancel), (d, which) -> d.dismiss())
                .create();
        // Submitting needs a reason, so the dialog only closes once one is checked.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            int checked = reasons.getCheckedRadioButtonId();
            // No reason checked: the click is ignored and the dialog stays open.
            if (checked == View.NO_ID) {
                return;
            }
            // The reason passed on is the button's shown text, in the StringsManager wording, not
            // a fixed code.
            String reason = ((RadioButton) view.findViewById(checked)).getText().toString();
            // Without a listener the report is dropped, but the dialog still closes.
            if (listener != null) {
                listener.onSubmit(reason, comments.getText().toString());
            }
            dialog.dismiss();
        }));
        return dialog;
    }

    public interface AdReportDialogListener {
        void onSubmit(String reason, String comments);
    }
}
