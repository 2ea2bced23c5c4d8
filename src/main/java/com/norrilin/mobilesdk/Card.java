/*
 * Abstract base for scanned cards that holds an error message, two aspect-ratio constants and four
 * location test results. Each test result starts at 2, and subclasses decide what isEmpty means.
 */
package com.norrilin.mobilesdk;

public abstract class Card {

    public static final float DRIVERS_LICENSE_CARD_ASPECT_RATIO = 0.637f;
    public static final float PASSPORT_CARD_ASPECT_RATIO = 0.677f;

    private String errorCard;

    public int idLocationStateTestResult = 2;
    public int idLocationCountryTestResult = 2;
    public int idLocationCityTestResult = 2;
    public int idLocationZipcodeTestResult = 2;

    public String getErrorCard() {
        return errorCard;
    }

    public abstract boolean isEmpty();

    public void setErrorCard(String error) {
        this.errorCard = error;
    }
}
