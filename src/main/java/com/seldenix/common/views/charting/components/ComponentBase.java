package com.seldenix.common.views.charting.components;

/**
 * Common part of the chart's components: whether it is drawn and its vertical text offset.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
