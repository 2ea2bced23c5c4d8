/*
 * Holds the outcome of an identity-document check as a plain mutable object. The top-level record
 * carries personal and licence attributes as strings. Four static nested beans group the document
 * number, the mailing address, the name parts and the process result codes. Nothing is computed or
 * validated: each setter stores its argument and each getter returns it unchanged, so a fresh
 * instance answers null everywhere until it is filled. Nested beans are held by reference, so a
 * caller that edits the object returned by getName or getMailingAddress also changes this record.
 */
package com.zalleno.mobileapp.model;

/**
 * Field names keep their capitalised spelling rather than Java convention. A mapper that reads
 * fields by reflection, as Gson does by default, matches JSON keys against these exact names, so
 * renaming a field changes which key fills it.
 */
public class IDCHeckResult {

    /**
     * Every scalar attribute is kept as raw text, including numeric-looking ones such as age,
     * height and weight and flag-like ones such as Expired and OrganDonor. Callers must parse
     * these values and handle null or malformed text themselves.
     */
    private String Age;
    private String DateOfBirth;
    private String DriverClass;
    private String Endorsements;
    private String ExpirationDate;
    private String Expired;
    private String EyeColor;
    private String Gender;
    private String HeightCentimeters;
    /**
     * The four object-valued fields start null, so callers must null-check them before reading
     * nested values such as getName().getLastName().
     */
    private IDCheckProcessResultBean IDCheckProcessResult;
    private IDNumberBean IDNumber;
    private String IssueDate;
    private MailingAddressBean MailingAddress;
    private NameBean Name;
    private String OrganDonor;
    private String Restrictions;
    private String UniqueID;
    private String WeightPounds;

    public String getAge() {
        return Age;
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

    public String getExpired() {
        return Expired;
    }

    public String getEyeColor() {
        return EyeColor;
    }

    public String getGender() {
        return Gender;
    }

    public String getHeightCentimeters() {
        return HeightCentimeters;
    }

    public IDCheckProcessResultBean getIDCheckProcessResult() {
        return IDCheckProcessResult;
    }

    public IDNumberBean getIDNumber() {
        return IDNumber;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public MailingAddressBean getMailingAddress() {
        return MailingAddress;
    }

    public NameBean getName() {
        return Name;
    }

    public String getOrganDonor() {
        return OrganDonor;
    }

    public String getRestrictions() {
        return Restrictions;
    }

    public String getUniqueID() {
        return UniqueID;
    }

    public String getWeightPounds() {
        return WeightPounds;
    }

    /**
     * Setters assign without copying or checks, so null, empty or out-of-range text is stored as
     * given.
     */
    public void setAge(String Age) {
        this.Age = Age;
    }

    public void setDateOfBirth(String DateOfBirth) {
        this.DateOfBirth = DateOfBirth;
    }

    public void setDriverClass(String DriverClass) {
        this.DriverClass = DriverClass;
    }

    public void setEndorsements(String Endorsements) {
        this.Endorsements = Endorsements;
    }

    public void setExpirationDate(String ExpirationDate) {
        this.ExpirationDate = ExpirationDate;
    }

    public void setExpired(String Expired) {
        this.Expired = Expired;
    }

    public void setEyeColor(String EyeColor) {
        this.EyeColor = EyeColor;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public void setHeightCentimeters(String HeightCentimeters) {
        this.HeightCentimeters = HeightCentimeters;
    }

    /**
     * Replaces the whole nested result object; passing null drops any codes stored earlier.
     */
    public void setIDCheckProcessResult(IDCheckProcessResultBean IDCheckProcessResult) {
        this.IDCheckProcessResult = IDCheckProcessResult;
    }

    public void setIDNumber(IDNumberBean IDNumber) {
        this.IDNumber = IDNumber;
    }

    public void setIssueDate(String IssueDate) {
        this.IssueDate = IssueDate;
    }

    public void setMailingAddress(MailingAddressBean MailingAddress) {
        this.MailingAddress = MailingAddress;
    }

    public void setName(NameBean Name) {
        this.Name = Name;
    }

    public void setOrganDonor(String OrganDonor) {
        this.OrganDonor = OrganDonor;
    }

    public void setRestrictions(String Restrictions) {
        this.Restrictions = Restrictions;
    }

    public void setUniqueID(String UniqueID) {
        this.UniqueID = UniqueID;
    }

    public void setWeightPounds(String WeightPounds) {
        this.WeightPounds = WeightPounds;
    }

    /**
     * Static, so it can be created without an outer IDCHeckResult instance, which reflection-based
     * mappers need when they build nested objects. Holds the document number in two forms plus the
     * jurisdiction abbreviation, and nothing checks that the formatted and raw values agree.
     */
    public static class IDNumberBean {

        private String DLIDNumberFormatted;
        private String DLIDNumberRaw;
        private String IssuingJurisdictionAbbrv;

        public String getDLIDNumberFormatted() {
            return DLIDNumberFormatted;
        }

        public String getDLIDNumberRaw() {
            return DLIDNumberRaw;
        }

        public String getIssuingJurisdictionAbbrv() {
            return IssuingJurisdictionAbbrv;
        }

        public void setDLIDNumberFormatted(String DLIDNumberFormatted) {
            this.DLIDNumberFormatted = DLIDNumberFormatted;
        }

        public void setDLIDNumberRaw(String DLIDNumberRaw) {
            this.DLIDNumberRaw = DLIDNumberRaw;
        }

        public void setIssuingJurisdictionAbbrv(String IssuingJurisdictionAbbrv) {
            this.IssuingJurisdictionAbbrv = IssuingJurisdictionAbbrv;
        }
    }

    public static class MailingAddressBean {

        private String Address1;
        private String Address2;
        private String PostalCode;
        /**
         * Unlike its sibling fields this one is lower-case. getCity and setCity still reach it,
         * but field-based mapping would look for the key city, not City.
         */
        private String city;
        private String State;

        public String getAddress1() {
            return Address1;
        }

        public String getAddress2() {
            return Address2;
        }

        public String getCity() {
            return city;
        }

        public String getPostalCode() {
            return PostalCode;
        }

        public String getState() {
            return State;
        }

        public void setAddress1(String Address1) {
            this.Address1 = Address1;
        }

        public void setAddress2(String Address2) {
            this.Address2 = Address2;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setPostalCode(String PostalCode) {
            this.PostalCode = PostalCode;
        }

        public void setState(String State) {
            this.State = State;
        }
    }

    /**
     * Name parts are stored separately with no joined form; any missing part, such as MiddleName,
     * stays null rather than empty.
     */
    public static class NameBean {

        private String FirstName;
        private String LastName;
        private String MiddleName;

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getMiddleName() {
            return MiddleName;
        }

        public void setFirstName(String FirstName) {
            this.FirstName = FirstName;
        }

        public void setLastName(String LastName) {
            this.LastName = LastName;
        }

        public void setMiddleName(String MiddleName) {
            this.MiddleName = MiddleName;
        }
    }

    /**
     * Pairs a process result with an extended code, both as opaque strings; this class attaches no
     * meaning to either value.
     */
    public static class IDCheckProcessResultBean {

        private String ExtendedResultCode;
        private String ProcessResult;

        public String getExtendedResultCode() {
            return ExtendedResultCode;
        }

        public String getProcessResult() {
            return ProcessResult;
        }

        public void setExtendedResultCode(String ExtendedResultCode) {
            this.ExtendedResultCode = ExtendedResultCode;
        }

        public void setProcessResult(String ProcessResult) {
            this.ProcessResult = ProcessResult;
        }
    }
}
