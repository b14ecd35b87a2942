package com.fenvitor.player.library.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.List;

public class Actions {
    private final static String TAG = Actions.class.getSimpleName();

    /**
     * Opens the dialer with the number filled in but does not place the call. It launches only
     * when canHandlePhoneIntent succeeds. Both that refusal and any exception end in the same
     * error toast instead of propagating.
     */
    public static void openPhoneDialer(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            if (canHandlePhoneIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                showCallErrorToast(context);
            }
        } catch (Exception e) {
            //if any exception is generated than just message the user
            e.printStackTrace();
            showCallErrorToast(context);
        }
    }

    /**
     * Posting through a Handler on the main looper lets callers on any thread use this, since a
     * Toast needs a looper thread. The 1 ms delay only pushes it to a later pass of the main
     * queue.
     */
    private static void showCallErrorToast(final Context context) {
        //show the warning message on the main thread
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            String toastText = "dialUnable";
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        }, 1);
    }

    /**
     * A malformed url or a missing handler only logs the stack trace, so the caller gets no sign
     * of failure.
     */
    public static void invokeSystemBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address goes in as a one-element EXTRA_EMAIL array, and the "message/rfc822" type
     * narrows the chooser to apps that handle email messages. There is no try/catch here, so a
     * launch failure reaches the caller.
     */
    public static void sendEmail(Context context, String emailAddress) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }

    /**
     * If no app handles the "sms:" uri, the ActivityNotFoundException is only logged.
     */
    public static void sendSms(Context context, String phone) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + phone));
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * return true only if there is a dialer activity registered on the phone and the device
     * has telephony hardware
     */
    private static boolean canHandlePhoneIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() == 0) {
            //some devices do not have a dialer
            return false;
        } else {
            //the device must also have telephony hardware
            return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
    }

    // asks the user for confirmation before opening the dialer
    public static class DialWarningDialog extends DialogFragment {

        private final static String KEY_PHONE = "phone";

        /**
         * The number is kept in the fragment arguments rather than a field, so onCreateDialog can
         * still read it when the system recreates the fragment.
         */
        public static DialWarningDialog newInstance(String phone) {
            DialWarningDialog dialog = new DialWarningDialog();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PHONE, phone);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String phone = getArguments().getString(KEY_PHONE);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(StringsManager.getInstance().getString(R.string.an_dial_warning_message))
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only OK dials, using this fragment's activity as the context. The
                            // empty negative listener just lets the dialog dismiss.
                            Actions.openPhoneDialer(DialWarningDialog.this.getActivity(), phone);
                        }
                    })
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Runs the action encoded in the social item's url and tracks it.
     */
    public static void executeSocialAction(UIComponent uiComponent, SocialItem socialItem, Station station) {
        String u = socialItem.getUrl();
        if (u == null) {
            return;
        }
        // Full web links, including "https" ones, open in the app's own web view rather than the
        // system browser.
        if (u.startsWith("http")) {
            uiComponent.openView(WebView.createUIObject(uiComponent, u));
        } else if (u.startsWith("dialm")) {
            openPhoneDialerWithMessage(uiComponent.getContext(), u.substring(8));
        } else if (u.startsWith("dial")) {
            openPhoneDialer(uiComponent.getContext(), u.substring(7));
        } else if (u.startsWith("mailto")) {
            sendEmail(uiComponent.getContext(), u.substring(9));
        } else if (u.startsWith("sms")) {
            sendSms(uiComponent.getContext(), u.substring(6));
        } else if (u.startsWith("whatsapp")) {
            if (isPackageInstalled(uiComponent.getContext(), "com.whatsapp")) {
                sendWhatsAppMessage(uiComponent.getContext(), u.substring(11));
            } else {
                sendSms(uiComponent.getContext(), u.substring(11));
            }
        } else if (u.startsWith("ireport")) {
            uiComponent.openView(ReporterView.createUIObject(uiComponent));
        } else if (u.startsWith("feed")) {
            String sourceUrl = u;
            if (!u.contains("http"))
                sourceUrl = u.replaceFirst("feed", "http");
            else
                sourceUrl = u.substring(7);

            // The address becomes a single "rss" source, and the news list is titled with the
            // item's name.
            uiComponent.openView(NewsList.createUIObject(uiComponent, Collections.singleton(new Source("rss", sourceUrl, null)), socialItem.getName()));
        } else if (u.startsWith("donate")) {
            String sourceUrl = u;
            if (!u.contains("http"))
                sourceUrl = u.replaceFirst("donate", "http");
            else
                sourceUrl = u.substring(9);

            invokeSystemBrowser(uiComponent.getContext(), sourceUrl);
        } else if (u.startsWith("fb")) {
            String fbIdentifier = u.substring(5);
            if (appInstalled(uiComponent.getContext(), "com.facebook.katana")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/" + fbIdentifier));
                uiComponent.getContext().startActivity(intent);
            } else {
                String webUrl = "https://www.facebook.com/" + fbIdentifier;
                uiComponent.openView(WebView.createUIObject(uiComponent, webUrl));
            }
        } else if (u.startsWith("ig")) {
            String instagramIdentifier = u.substring(5);
            if (appInstalled(uiComponent.getContext(), "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://instagram.com/_u/" + instagramIdentifier));
                // Setting the package sends the "_u/" profile link to the Instagram app instead of
                // letting a browser take the https uri.
                intent.setPackage("com.instagram.android");
                uiComponent.getContext().startActivity(intent);
            } else {
                String webUrl = "https://www.instagram.com/" + instagramIdentifier;
                uiComponent.openView(WebView.createUIObject(uiComponent, webUrl));
            }
        }
        // Tracking runs for every non-null url, including ones that matched no prefix and did
        // nothing.
        AnalyticsManager.getInstance().trackSocialAction(station, socialItem);
    }

    /**
     * Asking for the package info tests whether it exists. The NameNotFoundException for a missing
     * package is logged and turned into false.
     */
    private static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The parameter is an AppCompatActivity because the dialog needs its support fragment manager.
     * executeSocialAction passes the component's context here.
     */
    private static void openPhoneDialerWithMessage(AppCompatActivity activity, String phone) {
        //show a dialog here
        DialWarningDialog dialog = DialWarningDialog.newInstance(phone);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Same lookup as appInstalled, but a missing package returns false without logging.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ACTION_SENDTO with an "smsto:" uri, limited to the WhatsApp package, opens a chat addressed
     * to the number. Nothing catches a failure to start it.
     */
    private static void sendWhatsAppMessage(Context context, String phone) {
        Log.d(TAG, "send whatsapp message to " + phone);
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }
}
