package com.seldenix.common.views.charting.components;

/**
 * The chart's description text; this chart has none to show, so only its switch is kept.
 */
public class Description extends ComponentBase {
}
