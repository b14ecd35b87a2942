package com.fenvitor.player.library.ui.engine;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of the layout: a set of named attributes. A component node holds "typename", "params"
 * (a UIObject shared with its children) and "private_params" (a UIObject for this node only).
 */
public class UIObject {

    /**
     * Insertion order is kept, so getAttributes and toString follow the JSON key order.
     */
    private final Map<String, UIAttribute> attributes = new LinkedHashMap<>();
    // attribute name -> its "param:name" text, for values resolved by applyParentParams
    private final Map<String, String> references = new HashMap<>();

    public UIObject() {
    }

    public UIObject(UIAttribute... attributes) {
        for (UIAttribute attribute : attributes) {
            addAttribute(attribute);
        }
    }

    /**
     * A component node of the given type with empty params and private params. The station of
     * the parent, if any, is carried in the params.
     */
    public UIObject(String typename, UIComponent parent) {
        addAttribute(new UIAttribute(UIParams.PARAM_TYPENAME, typename));
        UIObject params = new UIObject();
        // station_id is added only when the parent has one; otherwise the params stay empty.
        if (parent != null && parent.getStationId() != null) {
            params.addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
        addAttribute(new UIAttribute(UIParams.PARAM_PARAMS, params));
        addAttribute(new UIAttribute(UIParams.PARAM_PRIVATE_PARAMS, new UIObject()));
    }

    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    public Collection<UIAttribute> getAttributes() {
        return attributes.values();
    }

    /**
     * Replaces an attribute of the same name.
     */
    public void addAttribute(UIAttribute attribute) {
        // Dropping the stored reference makes an explicitly set value final; a later
        // resolveReferences call won't overwrite it.
        attributes.put(attribute.getName(), attribute);
        references.remove(attribute.getName());
    }

    public void addAttributes(Collection<UIAttribute> attributes) {
        if (attributes == null) return;
        // Iterates over a copy, so this object's own getAttributes() can be passed in.
        for (UIAttribute attribute : new ArrayList<>(attributes)) {
            addAttribute(attribute);
        }
    }

    public String getAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute == null ? defaultValue : attribute.getStringValue(defaultValue);
    }

    public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute == null ? defaultValue : attribute.getBooleanValue();
    }

    public int getAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute == null ? defaultValue : attribute.getIntValue(defaultValue);
    }

    public UIObject getParams() {
        return getUIObject(UIParams.PARAM_PARAMS);
    }

    public UIObject getPrivateParams() {
        return getUIObject(UIParams.PARAM_PRIVATE_PARAMS);
    }

    private UIObject getUIObject(String name) {
        UIAttribute attribute = getAttribute(name);
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : null;
    }

    /**
     * Prepares this node to be opened from the given component: makes sure it has private params,
     * and resolves its "param:name" values with the component's attributes (applyParentParams).
     */
    public void applyTarget(UIComponent component) {
        if (getPrivateParams() == null) {
            addAttribute(new UIAttribute(UIParams.PARAM_PRIVATE_PARAMS, new UIObject()));
        }
        applyParentParams(component);
    }

    /**
     * Sets each params / private params value written "param:name" to the value of the attribute
     * "name" of the given component, or back to "param:name" when the component has none (then
     * the opened component resolves it with its own params). The reference is kept, so the node
     * can be opened again from another component.
     */
    public void applyParentParams(UIComponent component) {
        if (component == null) return;
        // Both objects are changed in place, so every holder of the same params object, children
        // included, sees the resolved values.
        for (UIObject params : new UIObject[]{getParams(), getPrivateParams()}) {
            if (params != null) {
                params.resolveReferences(component);
            }
        }
    }

    private void resolveReferences(UIComponent component) {
        // Iterates over a copy because values are replaced during the loop.
        for (UIAttribute attribute : new ArrayList<>(attributes.values())) {
            String reference = references.get(attribute.getName());
            // On the first pass the "param:" text is recorded. Later calls resolve from the
            // record, even after the value was replaced.
            if (reference == null && attribute.getValue() instanceof String
                    && ((String) attribute.getValue()).startsWith("param:")) {
                reference = (String) attribute.getValue();
                references.put(attribute.getName(), reference);
            }
            if (reference != null) {
                // 6 is the length of "param:", so "param:color" looks up "color".
                UIAttribute resolved = component.getUIAttribute(reference.substring(6).trim());
                // A missing or null attribute restores the "param:name" text, so the reference
                // stays resolvable by the opened component.
                Object value = resolved != null && resolved.getValue() != null ? resolved.getValue() : reference;
                attributes.put(attribute.getName(), new UIAttribute(attribute.getName(), value));
            }
        }
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (UIAttribute attribute : attributes.values()) {
            parts.add(attribute.getName() + "=" + attribute.getValue());
        }
        return "{" + TextUtils.join(", ", parts) + "}";
    }
}
