/*
 * Holds the fields a web service returns for a scanned driver's license and turns that JSON into a
 * ready object. licenseCardWithJson has Gson fill each annotated field whose key is present,
 * stores the caller's region, then decodes each image byte array that arrived into an Android
 * Bitmap. Every mapped string field starts as an empty string, so a key absent from the response
 * leaves "" rather than null; primitive booleans default to false and the boxed ones to null. The
 * setters only replace a single field and never re-derive anything, so the byte arrays and their
 * bitmaps are kept in step only by the factory method.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.NullStringToEmptyAdapterFactory;
import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Driver's license data parsed from the web service result.
 */
public class DriversLicenseCard extends Card{

	/**
	 * Tag passed to Utils.logMessage so this class's log lines can be told apart; it holds the
	 * fully qualified class name.
	 */
	private static final String logTag = DriversLicenseCard.class.getName();

	/**
	 * Decoded forms of the four image byte arrays further down, filled only by
	 * licenseCardWithJson; each stays null when its bytes were absent or could not be read, since
	 * BitmapFactory.decodeByteArray returns null for data it cannot decode.
	 */
	private Bitmap reformatImage = null;
	private Bitmap reformatImageTwo = null;
	private Bitmap faceImage = null;
	private Bitmap signImage = null;
	/**
	 * Carries no key annotation; licenseCardWithJson assigns it from its argument after parsing,
	 * so the caller's value replaces anything Gson may have matched by field name.
	 */
	private int region;

	/**
	 * Gson matches each annotated field to the key in its annotation, not to the Java name, so
	 * renaming a field is harmless but changing a key string breaks the mapping for that value.
	 */
	@SerializedName("Id")
	private String id = "";
	/**
	 * Read from the key "Id"; it is a separate value from the field that maps the lowercase
	 * "license" key further down.
	 */
	public String getLicenceID(){
		return id;
	}

	@SerializedName("Address")
	private String address = "";
	public String getAddress(){
		return address;
	}

	@SerializedName("City")
	private String city = "";
	public String getCity(){
		return city;
	}

	@SerializedName("Zip")
	private String zip = "";
	public String getZip(){
		return zip;
	}

	@SerializedName("State")
	private String state = "";
	public String getState(){
		return state;
	}

	@SerializedName("IdCountry")
	private String idCountry = "";
	public String getIdCountry(){
		return idCountry;
	}

	@SerializedName("Eyes")
	private String eyeColor = "";
	public String getEyeColor(){
		return eyeColor;
	}

	@SerializedName("Hair")
	private String hair = "";
	public String getHair(){
		return hair;
	}

	@SerializedName("Height")
	private String height = "";
	public String getHeight(){
		return height;
	}

	@SerializedName("Weight")
	private String weight = "";
	public String getWeight(){
		return weight;
	}

	@SerializedName("Class")
	private String licenceClass = "";
	public String getLicenceClass(){
		return licenceClass;
	}

	@SerializedName("Restriction")
	private String restriction = "";
	public String getRestriction(){
		return restriction;
	}

	@SerializedName("Sex")
	private String sex = "";
	public String getSex(){
		return sex;
	}

	@SerializedName("DateOfBirth4")
	private String dateOfBirth4 = "";
	public String getDateOfBirth4(){
		return dateOfBirth4;
	}

	@SerializedName("IssueDate4")
	private String issueDate4 = "";
	public String getIssueDate4(){
		return issueDate4;
	}

	@SerializedName("ExpirationDate4")
	private String expirationDate4 = "";
	public String getExpirationDate4(){
		return expirationDate4;
	}

	@SerializedName("Address2")
	private String address2 = "";
	public String getAddress2(){
		return address2;
	}

	@SerializedName("Address3")
	private String address3 = "";
	public String getAddress3(){
		return address3;
	}

	@SerializedName("Address4")
	private String address4 = "";
	public String getAddress4(){
		return address4;
	}

	@SerializedName("Address5")
	private String address5 = "";
	public String getAddress5(){
		return address5;
	}

	@SerializedName("Address6")
	private String address6 = "";
	public String getAddress6(){
		return address6;
	}

	@SerializedName("Audit")
	private String audit = "";
	public String getAudit(){
		return audit;
	}

	@SerializedName("CSC")
	private String csc = "";
	public String getCSC(){
		return csc;
	}

	@SerializedName("CountryShort")
	private String countryShort = "";
	public String getCountryShort(){
		return countryShort;
	}

	@SerializedName("County")
	private String county = "";
	public String getCounty(){
		return county;
	}

	/**
	 * The plain, Local and 4-suffixed date fields come from separate keys and are kept as the
	 * received text; nothing in this class parses, converts or compares them.
	 */
	@SerializedName("DateOfBirth")
	private String dateOfBirth = "";
	public String getDateOfBirth(){
		return dateOfBirth;
	}

	@SerializedName("DateOfBirthLocal")
	private String dateOfBirthLocal = "";
	public String getDateOfBirthLocal(){
		return dateOfBirthLocal;
	}

	@SerializedName("DocType")
	private String docType = "";
	public String getDocType(){
		return docType;
	}

	@SerializedName("Endorsements")
	private String endorsements = "";
	public String getEndorsements(){
		return endorsements;
	}

	@SerializedName("ExpirationDate")
	private String expirationDate = "";
	public String getExpirationDate(){
		return expirationDate;
	}

	@SerializedName("FatherName")
	private String fatherName = "";
	public String getFatherName(){
		return fatherName;
	}

	@SerializedName("Fee")
	private String fee = "";
	public String getFee(){
		return fee;
	}

	@SerializedName("IssueDate")
	private String issueDate = "";
	public String getIssueDate(){
		return issueDate;
	}

	@SerializedName("IssueDateLocal")
	private String issueDateLocal = "";
	public String getIssueDateLocal(){
		return issueDateLocal;
	}

	@SerializedName("MotherName")
	private String motherName = "";
	public String getMotherName(){
		return motherName;
	}

	@SerializedName("NameLast")
	private String nameLast = "";
	public String getNameLast(){
		return nameLast;
	}

	@SerializedName("NameLast1")
	private String nameLast1 = "";
	public String getNameLast1(){
		return nameLast1;
	}

	@SerializedName("NameLast2")
	private String nameLast2 = "";
	public String getNameLast2(){
		return nameLast2;
	}

	@SerializedName("NameMiddle")
	private String nameMiddle = "";
	public String getNameMiddle(){
		return nameMiddle;
	}

	@SerializedName("NameSuffix")
	private String nameSuffix = "";
	public String getNameSuffix(){
		return nameSuffix;
	}

	/**
	 * Unlike its neighbours, this field's getter sits near the end of the class, after getRegion.
	 */
	@SerializedName("Nationality")
	private String nationality = "";

	@SerializedName("Original")
	private String original = "";
	public String getOriginal(){
		return original;
	}

	@SerializedName("PlaceOfBirth")
	private String placeOfBirth = "";
	public String getPlaceOfBirth(){
		return placeOfBirth;
	}

	@SerializedName("PlaceOfIssue")
	private String placeOfIssue = "";
	public String getPlaceOfIssue(){
		return placeOfIssue;
	}

	@SerializedName("Results2D")
	private String results2D = "";
	public String getResults2D(){
		return results2D;
	}

	/**
	 * A primitive, so a missing key leaves false and an absent value cannot be told apart from an
	 * explicit false, unlike the boxed flags below.
	 */
	@SerializedName("IsAddressVerified")
	private boolean addressVerified;
	public boolean isAddressVerified() {
		return addressVerified;
	}

	@SerializedName("IsAddressCorrected")
	private boolean addressCorrected;
	public boolean isAddressCorrected() {
		return addressCorrected;
	}

	/**
	 * This is boxed, so a missing key leaves the field null, which the getter reads as false. The
	 * same holds for idVerified and ocrRead.
	 */
	@SerializedName("IsBarcodeRead")
	private Boolean barcodeRead;
	public boolean getIsBarcodeRead(){
		return barcodeRead != null && barcodeRead;
	}

	@SerializedName("IsIDVerified")
	private Boolean idVerified;
	public boolean getIsIDVerified(){
		return idVerified != null && idVerified;
	}

	@SerializedName("IsOcrRead")
	private Boolean ocrRead;
	public boolean getIsOcrRead(){
		return ocrRead != null && ocrRead;
	}

	@SerializedName("AuthenticationObject")
	private String authenticationObject = "";
	public String getAuthenticationObject(){
		return authenticationObject;
	}

	@SerializedName("AuthenticationResult")
	private String authenticationResult = "";
	public String getAuthenticationResult(){
		return authenticationResult;
	}

	/**
	 * Filled from a JSON array of strings; the getter hands back this very list, so changes a
	 * caller makes to it show up in the card.
	 */
	@SerializedName("AuthenticationResultSummary")
	private ArrayList<String> authenticationResultSummary = new ArrayList<String>();
	public ArrayList<String> getAuthenticationResultSummaryList(){
		return authenticationResultSummary;
	}

	@SerializedName("SigNum")
	private String sigNum = "";
	public String getSigNum(){
		return sigNum;
	}

	@SerializedName("SocialSecurity")
	private String socialSecurity = "";
	public String getSocialSecurity(){
		return socialSecurity;
	}

	@SerializedName("Text1")
	private String text1 = "";
	public String getText1(){
		return text1;
	}

	@SerializedName("Text2")
	private String text2 = "";
	public String getText2(){
		return text2;
	}

	@SerializedName("Text3")
	private String text3 = "";
	public String getText3(){
		return text3;
	}

	@SerializedName("Type")
	private String type = "";
	public String getType(){
		return type;
	}

	/**
	 * This key is lowercase, and Gson matches keys case-sensitively, so a response that sends
	 * "License" leaves this field empty.
	 */
	@SerializedName("license")
	private String license = "";
	public String getLicense(){
		return license;
	}

	@SerializedName("NameFirst")
	private String nameFirst = "";
	public String getNameFirst(){
		return nameFirst;
	}

	/**
	 * The _NonMRZ names come from their own keys, distinct from NameFirst and the other name
	 * fields; both sets are kept and nothing here chooses between them.
	 */
	@SerializedName("NameFirst_NonMRZ")
	private String nameFirstNonMRZ = "";
	public String getNameFirst_NonMRZ(){
		return nameFirstNonMRZ;
	}

	@SerializedName("NameLast_NonMRZ")
	private String nameLastNonMRZ = "";
	public String getNameLast_NonMRZ(){
		return nameLastNonMRZ;
	}

	@SerializedName("NameMiddle_NonMRZ")
	private String nameMiddleNonMRZ = "";
	public String getNameMiddle_NonMRZ(){
		return nameMiddleNonMRZ;
	}

	@SerializedName("NameSuffix_NonMRZ")
	private String nameSuffixNonMRZ = "";
	public String getNameSuffix_NonMRZ(){
		return nameSuffixNonMRZ;
	}

	@SerializedName("TemplateType")
	private String templateType = "";
	public String getTemplateType(){
		return templateType;
	}

	@SerializedName("DocumentDetectedName")
	private String documentDetectedName = "";
	public String getDocumentDetectedName() {
		return documentDetectedName;
	}

	@SerializedName("DocumentDetectedNameShort")
	private String documentDetectedNameShort = "";
	public String getDocumentDetectedNameShort(){
		return documentDetectedNameShort;
	}

    @SerializedName("TransactionId")
    private String transactionId = "";
    public String getTransactionId() {
        return transactionId;
    }

	/**
	 * Raw image data as Gson deserializes it; each array stays null when its key is missing and is
	 * kept next to its decoded Bitmap so callers can still reach the original bytes.
	 */
	@SerializedName("FaceImage")
	private byte[] faceImageBytes = null;

	@SerializedName("SignImage")
	private byte[] signImageBytes = null;

	@SerializedName("ReformattedImageTwo")
	private byte[] reformatImageTwoBytes = null;

	@SerializedName("ReformattedImage")
	private byte[] reformatImageBytes = null;

	/**
	 * Boxed so a response without a rating leaves null; the getter returns that null, so a caller
	 * must check before unboxing it to an int.
	 */
	@SerializedName("DocumentVerificationConfidenceRating")
	private Integer documentVerificationConfidenceRating = null;
	public Integer getDocumentVerificationConfidenceRating(){
		return documentVerificationConfidenceRating;
	}
	/**
	 * Processes the result DriversLicenseCard from the web service into an object.
	 * @param sResult - the result data string in JSON format.
	 */
	public static DriversLicenseCard licenseCardWithJson( String sResult, int region){
        Utils.logMessage(logTag, "public static DRIVERS_LICENSE CSSNLicenseCardWithJson(String sResult)");
        Utils.logMessage(logTag, "sResult=" + sResult);

        // A new Gson with the adapter factory is built on every call; the field initializers above
        // still apply because Gson creates the object through its no-argument constructor before
        // it fills the keys that are present.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
        // sResult must hold a JSON object: fromJson returns null for null or empty input and the
        // result is dereferenced on the next line, while malformed text makes fromJson throw
        // JsonSyntaxException.
        DriversLicenseCard norrilinCard = gson.fromJson(sResult, DriversLicenseCard.class);
		norrilinCard.region = region;
		
		// Each image is decoded only when its bytes arrived, over the whole array from offset 0;
		// for example a 12,000-byte face image is read as offset 0, length 12000. A failed decode
		// leaves the Bitmap null while the bytes stay set.
		if(norrilinCard.faceImageBytes != null) {
			norrilinCard.faceImage = BitmapFactory.decodeByteArray(norrilinCard.faceImageBytes, 0, norrilinCard.faceImageBytes.length);
		}
		if(norrilinCard.signImageBytes != null) {
			norrilinCard.signImage = BitmapFactory.decodeByteArray(norrilinCard.signImageBytes, 0, norrilinCard.signImageBytes.length);
 	    }
		if(norrilinCard.reformatImageBytes != null) {
			norrilinCard.reformatImage = BitmapFactory.decodeByteArray(norrilinCard.reformatImageBytes, 0, norrilinCard.reformatImageBytes.length);
		}
		if(norrilinCard.reformatImageTwoBytes != null) {
			norrilinCard.reformatImageTwo = BitmapFactory.decodeByteArray(norrilinCard.reformatImageTwoBytes, 0, norrilinCard.reformatImageTwoBytes.length);
		}
        return norrilinCard;
	}

	/**
	 * @return the face image
	 */
	public Bitmap getFaceImage() {
		return faceImage;
	}
	
	/**
	 * @return the face image bytes
	 */
	public byte[] getFaceImageByteArray() {
		// Returns the array itself, so writing into it changes what the card holds, and the
		// matching Bitmap is not decoded again.
		return faceImageBytes;
	}

	/**
	 * Bitmap getters return what licenseCardWithJson decoded or what a setter stored; none of them
	 * decodes the byte arrays on demand.
	 */
	public Bitmap getSignImage() {
		return signImage;
	}

	public byte[] getSignImageByteArray() {
		return signImageBytes;
	}

	public Bitmap getReformatImage() {
		return reformatImage;
	}

	public byte[] getReformatImageByteArray() {
		return reformatImageBytes;
	}

	public Bitmap getReformatImageTwo() {
		return reformatImageTwo;
	}

	public byte[] getReformatImageTwoByteArray() {
		return reformatImageTwoBytes;
	}

	/**
	 * Setters assign the value as given with no null check, so a caller can replace the
	 * empty-string default with null.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public void setAddress4(String address4) {
		this.address4 = address4;
	}

	public void setAddress5(String address5) {
		this.address5 = address5;
	}

	public void setAddress6(String address6) {
		this.address6 = address6;
	}

	public void setAddressCorrected(boolean addressCorrected) {
		this.addressCorrected = addressCorrected;
	}

	public void setAddressVerified(boolean addressVerified) {
		this.addressVerified = addressVerified;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public void setAuthenticationObject(String authenticationObject) {
		this.authenticationObject = authenticationObject;
	}

	public void setAuthenticationResult(String authenticationResult) {
		this.authenticationResult = authenticationResult;
	}

	/**
	 * Replaces the list reference instead of copying entries, so passing null makes the getter
	 * return null.
	 */
	public void setAuthenticationResultSummaryList(ArrayList<String> authenticationResultSummary) {
		this.authenticationResultSummary = authenticationResultSummary;
	}

	public void setBarcodeRead(Boolean barcodeRead) {
		this.barcodeRead = barcodeRead;
	}

	public void setCSC(String csc) {
		this.csc = csc;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryShort(String countryShort) {
		this.countryShort = countryShort;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfBirth4(String dateOfBirth4) {
		this.dateOfBirth4 = dateOfBirth4;
	}

	public void setDateOfBirthLocal(String dateOfBirthLocal) {
		this.dateOfBirthLocal = dateOfBirthLocal;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setDocumentDetectedName(String documentDetectedName) {
		this.documentDetectedName = documentDetectedName;
	}

	public void setDocumentDetectedNameShort(String documentDetectedNameShort) {
		this.documentDetectedNameShort = documentDetectedNameShort;
	}

	/**
	 * Null is accepted and gives the same state as a response that carried no rating.
	 */
	public void setDocumentVerificationConfidenceRating(Integer documentVerificationConfidenceRating) {
		this.documentVerificationConfidenceRating = documentVerificationConfidenceRating;
	}

	public void setEndorsements(String endorsements) {
		this.endorsements = endorsements;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setExpirationDate4(String expirationDate4) {
		this.expirationDate4 = expirationDate4;
	}

	public void setEyeColor(String eyeColor) {
		this.eyeColor = eyeColor;
	}

	/**
	 * Setting a Bitmap leaves its byte array untouched and setting the bytes leaves the Bitmap
	 * untouched, so after a setter call the two can hold different images.
	 */
	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	public void setFaceImageByteArray(byte[] faceImageBytes) {
		this.faceImageBytes = faceImageBytes;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setHair(String hair) {
		this.hair = hair;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setIDVerified(Boolean idVerified) {
		this.idVerified = idVerified;
	}

	public void setIdCountry(String idCountry) {
		this.idCountry = idCountry;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setIssueDate4(String issueDate4) {
		this.issueDate4 = issueDate4;
	}

	public void setIssueDateLocal(String issueDateLocal) {
		this.issueDateLocal = issueDateLocal;
	}

	public void setLicenceClass(String licenceClass) {
		this.licenceClass = licenceClass;
	}

	public void setLicenceID(String id) {
		this.id = id;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}

	public void setNameFirst_NonMRZ(String nameFirstNonMRZ) {
		this.nameFirstNonMRZ = nameFirstNonMRZ;
	}

	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}

	public void setNameLast1(String nameLast1) {
		this.nameLast1 = nameLast1;
	}

	public void setNameLast2(String nameLast2) {
		this.nameLast2 = nameLast2;
	}

	public void setNameLast_NonMRZ(String nameLastNonMRZ) {
		this.nameLastNonMRZ = nameLastNonMRZ;
	}

	public void setNameMiddle(String nameMiddle) {
		this.nameMiddle = nameMiddle;
	}

	public void setNameMiddle_NonMRZ(String nameMiddleNonMRZ) {
		this.nameMiddleNonMRZ = nameMiddleNonMRZ;
	}

	public void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}

	public void setNameSuffix_NonMRZ(String nameSuffixNonMRZ) {
		this.nameSuffixNonMRZ = nameSuffixNonMRZ;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setOcrRead(Boolean ocrRead) {
		this.ocrRead = ocrRead;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public void setPlaceOfIssue(String placeOfIssue) {
		this.placeOfIssue = placeOfIssue;
	}

	public void setReformatImage(Bitmap reformatImage) {
		this.reformatImage = reformatImage;
	}

	public void setReformatImageByteArray(byte[] reformatImageBytes) {
		this.reformatImageBytes = reformatImageBytes;
	}

	public void setReformatImageTwo(Bitmap reformatImageTwo) {
		this.reformatImageTwo = reformatImageTwo;
	}

	public void setReformatImageTwoByteArray(byte[] reformatImageTwoBytes) {
		this.reformatImageTwoBytes = reformatImageTwoBytes;
	}

	/**
	 * Overrides the region set at parse time; only getRegion reads this field afterwards.
	 */
	public void setRegion(int region) {
		this.region = region;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	public void setResults2D(String results2D) {
		this.results2D = results2D;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSigNum(String sigNum) {
		this.sigNum = sigNum;
	}

	public void setSignImage(Bitmap signImage) {
		this.signImage = signImage;
	}

	public void setSignImageByteArray(byte[] signImageBytes) {
		this.signImageBytes = signImageBytes;
	}

	public void setSocialSecurity(String socialSecurity) {
		this.socialSecurity = socialSecurity;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * @return region
	 */
	public int getRegion() {
		// Holds the value from licenseCardWithJson or the last setRegion call.
		return region;
	}

	/**
	 * @return: Nationality of the person
	 */
	public String getNationality() { return nationality; }

	/**
	 * Always false for a license card whatever was parsed, whereas FacialData judges emptiness by
	 * whether its match flag was read.
	 */
	@Override
	public  boolean isEmpty(){
		return false;
	}
}
