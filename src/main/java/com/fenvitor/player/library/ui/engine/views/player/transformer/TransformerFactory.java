package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Makes the transformer for a view of the player panel.
 */
public class TransformerFactory {

    /**
     * @param resize true to change the view's layout size, false to change its drawing scale
     * @param view   the view to transform
     * @param parent the view's parent; the transformers made here work on the view alone, so it
     *               may be null
     */
    public Transformer getTransformer(boolean resize, View view, View parent) {
        // Each call makes a new transformer with its own captured size; the parent is not used.
        return new Transformer(view, resize);
    }
}
