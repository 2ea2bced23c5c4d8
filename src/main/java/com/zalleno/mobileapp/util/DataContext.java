/*
 * Lazily creates one shared instance that keeps a processed licence card, facial data, the two
 * card-side bitmaps and a card region, so different callers read the same values.
 */
package com.zalleno.mobileapp.util;

import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.FacialData;
import com.zalleno.mobileapp.model.ScanActivityModel;

/**
 * The process-wide holder of the scan results that the scan, region and customer screens share.
 */
public class DataContext {

    private static DataContext instance;

    private DriversLicenseCard processedLicenseCard;
    private FacialData processedFacialData;
    /**
     * Final and created along with the holder, so callers change this one model through its
     * setters instead of replacing it.
     */
    private final ScanActivityModel mainActivityModel = new ScanActivityModel();
    /**
     * Reads 0 until setCardRegion is called.
     */
    private int cardRegion;

    /**
     * Synchronized so the instance is made only once, even when the first calls arrive together;
     * nothing shown clears it, so its values last as long as the process.
     */
    public static synchronized DataContext getInstance() {
        if (instance == null) {
            instance = new DataContext();
        }
        return instance;
    }

    public DriversLicenseCard getProcessedLicenseCard() {
        return processedLicenseCard;
    }

    public void setProcessedLicenseCard(DriversLicenseCard processedLicenseCard) {
        this.processedLicenseCard = processedLicenseCard;
    }

    public FacialData getProcessedFacialData() {
        return processedFacialData;
    }

    public ScanActivityModel getMainActivityModel() {
        return mainActivityModel;
    }

    public int getCardRegion() {
        return cardRegion;
    }

    public void setCardRegion(int cardRegion) {
        this.cardRegion = cardRegion;
    }
}
