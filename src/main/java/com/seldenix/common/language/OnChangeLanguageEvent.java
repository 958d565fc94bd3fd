/*
 * Carries the type code that setLanguage saved to EventBus subscribers.
 */
package com.seldenix.common.language;

public class OnChangeLanguageEvent {
    public int languageType;

    public OnChangeLanguageEvent(int languageType) {
        this.languageType = languageType;
    }
}
