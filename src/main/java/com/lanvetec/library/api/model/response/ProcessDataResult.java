/*
 * Carries the card-holder fields returned by the process-data call, each read from a capitalized
 * child element of ProcessDataResult. All elements are optional and the root is non-strict, so
 * absent strings stay null and unknown elements are dropped. Age, UniqueID and TestCard are
 * primitives that default to 0, 0 and false when missing, so those defaults cannot be told apart
 * from real values. Dates, heights and weights remain raw text for callers to parse.
 */
package com.lanvetec.library.api.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ProcessDataResult", strict = false)
public class ProcessDataResult {
    /**
     * Simple XML matches the annotation names case-sensitively, not the Java field names, so the
     * mixed capitalization of the fields has no effect on reading.
     */
    @Element(name = "Address1", required = false)
    private String Address1;
    @Element(name = "Address2", required = false)
    private String Address2;
    /**
     * A primitive int, so a missing Age leaves 0, and non-numeric text makes the read throw.
     */
    @Element(name = "Age", required = false)
    private int Age;
    @Element(name = "City", required = false)
    private String City;
    /**
     * The formatted and raw ID numbers are kept side by side; neither is derived from the other in
     * this class.
     */
    @Element(name = "DLIDNumberFormatted", required = false)
    private String DLIDNumberFormatted;
    @Element(name = "DLIDNumberRaw", required = false)
    private String DLIDNumberRaw;
    /**
     * Dates stay as the text the service sent; no format is checked here.
     */
    @Element(name = "DateOfBirth", required = false)
    private String DateOfBirth;
    @Element(name = "DriverClass", required = false)
    private String DriverClass;
    @Element(name = "Endorsements", required = false)
    private String Endorsements;
    @Element(name = "ExpirationDate", required = false)
    private String ExpirationDate;
    /**
     * A String here, unlike the Boolean in CardScanExResultResponse, so the text passes through
     * without conversion and callers must compare it themselves.
     */
    @Element(name = "Expired", required = false)
    private String Expired;
    @Element(name = "EyeColor", required = false)
    private String EyeColor;
    @Element(name = "Gender", required = false)
    private String Gender;
    @Element(name = "HairColor", required = false)
    private String HairColor;
    /**
     * Height comes in two string forms, metric and feet-inches, and weight later comes in
     * kilograms and pounds; each is stored independently, with no conversion between them.
     */
    @Element(name = "HeightCentimeters", required = false)
    private String HeightCentimeters;
    @Element(name = "HeightFeetInches", required = false)
    private String HeightFeetInches;
    @Element(name = "IssueDate", required = false)
    private String IssueDate;
    /**
     * The two forms of the issuing jurisdiction are kept as separate strings.
     */
    @Element(name = "IssuingJurisdictionAbbrv", required = false)
    private String IssuingJurisdictionAbbrv;
    @Element(name = "IssuingJurisdictionCvt", required = false)
    private String IssuingJurisdictionCvt;
    @Element(name = "MediaType", required = false)
    private String MediaType;
    @Element(name = "OrganDonor", required = false)
    private String OrganDonor;
    @Element(name = "PostalCode", required = false)
    private String PostalCode;
    @Element(name = "Restrictions", required = false)
    private String Restrictions;
    /**
     * Held as plain text like the other fields; no masking or formatting happens in this class.
     */
    @Element(name = "SocialSecurity", required = false)
    private String SocialSecurity;
    @Element(name = "State", required = false)
    private String State;
    /**
     * A primitive boolean, so a missing element, or any text other than true in any case, reads as
     * false.
     */
    @Element(name = "TestCard", required = false)
    private boolean TestCard;
    /**
     * A primitive int, so a missing UniqueID reads as 0; CardScanExResultResponse keeps its
     * uniqueId as text instead.
     */
    @Element(name = "UniqueID", required = false)
    private int UniqueID;
    @Element(name = "WeightKilograms", required = false)
    private String WeightKilograms;
    @Element(name = "WeightPounds", required = false)
    private String WeightPounds;
    /**
     * The last five fields use lowercase Java names but still map to capitalized elements through
     * their annotations.
     */
    @Element(name = "ExtendedResultCode", required = false)
    private String extendedResultCode;
    @Element(name = "FirstName", required = false)
    private String firstName;
    @Element(name = "LastName", required = false)
    private String lastName;
    @Element(name = "MiddleName", required = false)
    private String middleName;
    @Element(name = "ProcessResult", required = false)
    private String processResult;

    /**
     * Getters return stored values untouched, so string getters may return null when the reply
     * lacked the element.
     */
    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    /**
     * Returns 0 both when Age was absent and when the reply said 0.
     */
    public int getAge() {
        return Age;
    }

    public String getCity() {
        return City;
    }

    public String getDLIDNumberFormatted() {
        return DLIDNumberFormatted;
    }

    public String getDLIDNumberRaw() {
        return DLIDNumberRaw;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }

    public String getDriverClass() {
        return DriverClass;
    }

    public String getEndorsements() {
        return Endorsements;
    }

    public String getExpirationDate() {
        return ExpirationDate;
    }

    /**
     * Returns the raw text, or null when the element was absent; the value is not converted to a
     * boolean.
     */
    public String getExpired() {
        return Expired;
    }

    public String getExtendedResultCode() {
        return extendedResultCode;
    }

    public String getEyeColor() {
        return EyeColor;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return Gender;
    }

    public String getHairColor() {
        return HairColor;
    }

    public String getHeightCentimeters() {
        return HeightCentimeters;
    }

    public String getHeightFeetInches() {
        return HeightFeetInches;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public String getIssuingJurisdictionAbbrv() {
        return IssuingJurisdictionAbbrv;
    }

    public String getIssuingJurisdictionCvt() {
        return IssuingJurisdictionCvt;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMediaType() {
        return MediaType;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getOrganDonor() {
        return OrganDonor;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getProcessResult() {
        return processResult;
    }

    public String getRestrictions() {
        return Restrictions;
    }

    public String getSocialSecurity() {
        return SocialSecurity;
    }

    public String getState() {
        return State;
    }

    /**
     * Returns 0 when UniqueID was absent.
     */
    public int getUniqueID() {
        return UniqueID;
    }

    public String getWeightKilograms() {
        return WeightKilograms;
    }

    public String getWeightPounds() {
        return WeightPounds;
    }

    /**
     * Follows the is prefix of a primitive boolean; false covers both a missing element and a
     * false value.
     */
    public boolean isTestCard() {
        return TestCard;
    }

    /**
     * Simple XML writes the annotated fields directly, so these setters matter only to code that
     * fills a result by hand.
     */
    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    /**
     * Takes a primitive int, so no value passed here can mark the age as absent.
     */
    public void setAge(int age) {
        Age = age;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setDLIDNumberFormatted(String DLIDNumberFormatted) {
        this.DLIDNumberFormatted = DLIDNumberFormatted;
    }

    public void setDLIDNumberRaw(String DLIDNumberRaw) {
        this.DLIDNumberRaw = DLIDNumberRaw;
    }

    public void setDateOfBirth(String dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public void setDriverClass(String driverClass) {
        DriverClass = driverClass;
    }

    public void setEndorsements(String endorsements) {
        Endorsements = endorsements;
    }

    public void setExpirationDate(String expirationDate) {
        ExpirationDate = expirationDate;
    }

    public void setExpired(String expired) {
        Expired = expired;
    }

    public void setExtendedResultCode(String extendedResultCode) {
        this.extendedResultCode = extendedResultCode;
    }

    public void setEyeColor(String eyeColor) {
        EyeColor = eyeColor;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public void setHairColor(String hairColor) {
        HairColor = hairColor;
    }

    public void setHeightCentimeters(String heightCentimeters) {
        HeightCentimeters = heightCentimeters;
    }

    public void setHeightFeetInches(String heightFeetInches) {
        HeightFeetInches = heightFeetInches;
    }

    public void setIssueDate(String issueDate) {
        IssueDate = issueDate;
    }

    public void setIssuingJurisdictionAbbrv(String issuingJurisdictionAbbrv) {
        IssuingJurisdictionAbbrv = issuingJurisdictionAbbrv;
    }

    public void setIssuingJurisdictionCvt(String issuingJurisdictionCvt) {
        IssuingJurisdictionCvt = issuingJurisdictionCvt;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMediaType(String mediaType) {
        MediaType = mediaType;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOrganDonor(String organDonor) {
        OrganDonor = organDonor;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public void setProcessResult(String processResult) {
        this.processResult = processResult;
    }

    public void setRestrictions(String restrictions) {
        Restrictions = restrictions;
    }

    public void setSocialSecurity(String socialSecurity) {
        SocialSecurity = socialSecurity;
    }

    public void setState(String state) {
        State = state;
    }

    public void setTestCard(boolean testCard) {
        TestCard = testCard;
    }

    /**
     * Any int is stored; 0 is also what a reply without UniqueID produces.
     */
    public void setUniqueID(int uniqueID) {
        UniqueID = uniqueID;
    }

    public void setWeightKilograms(String weightKilograms) {
        WeightKilograms = weightKilograms;
    }

    public void setWeightPounds(String weightPounds) {
        WeightPounds = weightPounds;
    }
}
