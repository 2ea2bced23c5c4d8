/*
 * The processing result arrives as the base Card type, so the receiver picks the subclass by the
 * card type it asked for.
 */
package com.norrilin.mobilesdk;

/**
 * Hears the results of the licence validation and of the card processing services.
 */
public interface WebServiceListener {

    void validateLicenseKeyCompleted(LicenseDetails details);

    /**
     * The card is a DriversLicenseCard, MedicalCard, PassportCard or FacialData, by the card type
     * that was processed.
     */
    void processImageServiceCompleted(Card card);
}
