/*
 * Carries the decoded card-holder fields of a card-scan result, each mapped from a lowercase child
 * element of CardScanExResult. Every element is optional and the class is non-strict, so absent
 * elements leave fields null and unknown ones are dropped. Most values stay raw strings, including
 * dates, height and weight, so callers must parse them; only age and the expired flag are typed.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CardScanExResult", strict = false)
public class CardScanExResultResponse {
    /**
     * Element names here are lowercase and matched case-sensitively, so this class cannot read the
     * capitalized names used by ProcessDataResult, and the reverse also holds.
     */
    @Element(name = "address1", required = false)
    private String address1;
    @Element(name = "address2", required = false)
    private String address2;
    /**
     * A boxed Integer, so a missing age stays null rather than 0; non-numeric age text makes the
     * read throw instead of yielding null.
     */
    @Element(name = "age", required = false)
    private Integer age;
    @Element(name = "city", required = false)
    private String city;
    /**
     * Kept as the text the service sent; no date format is checked here, so parsing is up to the
     * caller.
     */
    @Element(name = "dateOfBirth", required = false)
    private String dateOfBirth;
    @Element(name = "driverClass", required = false)
    private String driverClass;
    @Element(name = "endorsements", required = false)
    private String endorsements;
    /**
     * Stored as text alongside the separate expired flag; nothing in this class keeps the two
     * consistent.
     */
    @Element(name = "expirationDate", required = false)
    private String expirationDate;
    /**
     * A boxed Boolean gives three states: null when the element is missing, otherwise the parsed
     * value, where any text other than true (in any case) reads as false.
     */
    @Element(name = "expired", required = false)
    private Boolean expired;
    /**
     * Kept as raw text; this class assigns no meaning to result codes.
     */
    @Element(name = "extendedResultCode", required = false)
    private String extendedResultCode;
    @Element(name = "eyeColor", required = false)
    private String eyeColor;
    @Element(name = "firstName", required = false)
    private String firstName;
    @Element(name = "gender", required = false)
    private String gender;
    @Element(name = "hairColor", required = false)
    private String hairColor;
    /**
     * Height and weight arrive as strings, with units given only in the element names: centimetres
     * here and pounds for weightLbs.
     */
    @Element(name = "heightCm", required = false)
    private String heightCm;
    /**
     * The formatted and raw forms of the ID number are kept side by side; neither is derived from
     * the other here.
     */
    @Element(name = "idNumberFormatted", required = false)
    private String idNumberFormatted;
    @Element(name = "idNumberRaw", required = false)
    private String idNumberRaw;
    @Element(name = "issueDate", required = false)
    private String issueDate;
    @Element(name = "issueJurisAbbrv", required = false)
    private String issueJurisAbbrv;
    @Element(name = "lastName", required = false)
    private String lastName;
    @Element(name = "middleName", required = false)
    private String middleName;
    @Element(name = "organDonor", required = false)
    private String organDonor;
    @Element(name = "postalCode", required = false)
    private String postalCode;
    @Element(name = "processResult", required = false)
    private String processResult;
    @Element(name = "restrictions", required = false)
    private String restrictions;
    @Element(name = "state", required = false)
    private String state;
    /**
     * Text here, unlike the int UniqueID in ProcessDataResult.
     */
    @Element(name = "uniqueId", required = false)
    private String uniqueId;
    @Element(name = "weightLbs", required = false)
    private String weightLbs;

    /**
     * Getters return the stored value as-is, so any of them may return null after a read that
     * lacked the element.
     */
    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    /**
     * Returns null, not 0, when the reply had no age; unboxing the result into an int throws in
     * that case.
     */
    public Integer getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getEndorsements() {
        return endorsements;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Null means the reply carried no expired element; Boolean.TRUE.equals(getExpired()) treats
     * that null as false without unboxing.
     */
    public Boolean getExpired() {
        return expired;
    }

    public String getExtendedResultCode() {
        return extendedResultCode;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getHeightCm() {
        return heightCm;
    }

    public String getIdNumberFormatted() {
        return idNumberFormatted;
    }

    public String getIdNumberRaw() {
        return idNumberRaw;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssueJurisAbbrv() {
        return issueJurisAbbrv;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getOrganDonor() {
        return organDonor;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProcessResult() {
        return processResult;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public String getState() {
        return state;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getWeightLbs() {
        return weightLbs;
    }

    /**
     * Simple XML fills the annotated fields directly, so these setters matter only to code that
     * builds or edits a result by hand.
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Accepts null, which restores the absent-age state.
     */
    public void setAge(Integer age) {
        this.age = age;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public void setEndorsements(String endorsements) {
        this.endorsements = endorsements;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Passing null restores the state of a reply that had no expired element.
     */
    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setExtendedResultCode(String extendedResultCode) {
        this.extendedResultCode = extendedResultCode;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public void setHeightCm(String heightCm) {
        this.heightCm = heightCm;
    }

    public void setIdNumberFormatted(String idNumberFormatted) {
        this.idNumberFormatted = idNumberFormatted;
    }

    public void setIdNumberRaw(String idNumberRaw) {
        this.idNumberRaw = idNumberRaw;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setIssueJurisAbbrv(String issueJurisAbbrv) {
        this.issueJurisAbbrv = issueJurisAbbrv;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOrganDonor(String organDonor) {
        this.organDonor = organDonor;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setProcessResult(String processResult) {
        this.processResult = processResult;
    }

    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setWeightLbs(String weightLbs) {
        this.weightLbs = weightLbs;
    }
}
