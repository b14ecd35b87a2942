package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Component that shows opened views as a stack of detail views above its own content.
 */
public interface DetailPresenter {

    /**
     * Builds the component of the layout object and pushes it as a detail view
     */
    void openView(UIComponent sender, UIObject uiObject);

    /**
     * This is separate from popDetailStack, which the back button of a DetailView calls.
     */
    void goBack();

    /**
     * Closes every detail view
     */
    void clearDetailStack();

    /**
     * Closes the top detail view
     */
    void popDetailStack();

    void openDrawer();
}
