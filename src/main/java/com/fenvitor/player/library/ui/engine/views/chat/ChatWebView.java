package com.fenvitor.player.library.ui.engine.views.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

/**
 * The chat terms page shown before the first chat login, with an agree button below it. Agreeing
 * posts the opening EULA event (already retyped to its AGREE type by the opener) back on
 * {@link ChatEulaBus}, so the opener continues with the login, and closes the page.
 * The terms text is the string an_chat_eula, which the station's strings can replace.
 */
public class ChatWebView extends WebView {

    public static final String TYPENAME = "chat_web_view";
    private static final String PARAM_EVENT = "eula_event";

    private final ChatEulaBus.ChatEulaEvent event;

    public ChatWebView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        UIAttribute eventAttribute = getUIAttribute(PARAM_EVENT);
        // The event travels as an object attribute. It exists only when the page was built by
        // createUIObject; otherwise it is null and agree just closes the page.
        event = eventAttribute != null ? (ChatEulaBus.ChatEulaEvent) eventAttribute.getValue() : null;
    }

    public static UIObject createUIObject(UIComponent parent, ChatEulaBus.ChatEulaEvent event) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        String terms = StringsManager.getInstance().getString(R.string.an_chat_eula);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("content",
                "<html><body><p>" + TextUtils.htmlEncode(terms).replace("\n", "<br/>") + "</p></body></html>"));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("title", StringsManager.getInstance().getString(R.string.an_chat_title)));
        uiObject.getPrivateParams().addAttribute(new UIAttribute(PARAM_EVENT, event));
        return uiObject;
    }

    @Override
    protected View generateView() {
        View page = super.generateView();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (page != null) {
            // Height 0 with weight 1 lets the page fill the space above the agree button, which
            // keeps its own height.
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        Button agree = new Button(getContext());
        agree.setText(StringsManager.getInstance().getString(R.string.an_chat_eula_agree));
        agree.setOnClickListener(v -> {
            if (event != null) {
                // The event is posted before goBack, so the opener continues the login. A null
                // event only closes the page.
                ChatEulaBus.getInstance().post(event);
            }
            goBack();
        });
        root.addView(agree, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The terms page has no script of its own to take the back press, so back leaves it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
