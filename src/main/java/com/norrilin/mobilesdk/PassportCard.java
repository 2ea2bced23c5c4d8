/*
 * Holds the fields read from a passport result in JSON and turns its embedded image bytes into
 * Android bitmaps. The static factory lets Gson fill each annotated field from the JSON key named
 * in its annotation. It then decodes the face, reformatted and signature byte arrays into Bitmap
 * fields, each only when its bytes are present. After that, getters and setters give plain access
 * to the text fields and images, and isEmpty judges whether the result holds a first name or
 * passport number.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrilin.mobilesdk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PassportCard extends Card {
	private static final String TAG = PassportCard.class.getName();
	@SerializedName("TransactionId")
	private String transactionId;

	@SerializedName("DateOfBirth")
	private String dateOfBirth;
	@SerializedName("DateOfBirth4")
	private String dateOfBirth4;

	@SerializedName("ExpirationDate")
	private String expirationDate;

	@SerializedName("ExpirationDate4")
	private String expirationDate4;

	@SerializedName("IssueDate")
	private String issueDate;
	@SerializedName("IssueDate4")
	private String issueDate4;

	@SerializedName("NameFirst")
	private String nameFirst;

	@SerializedName("NameMiddle")
	private String nameMiddle;

	@SerializedName("NameLast")
	private String nameLast;

	@SerializedName("Nationality")
	private String nationality;
	@SerializedName("NationalityLong")
	private String nationalityLong;

	@SerializedName("Sex")
	private String sex;

	@SerializedName("Country")
	private String country;
	@SerializedName("CountryLong")
	private String countryLong;

	@SerializedName("PassportNumber")
	private String passportNumber;

	@SerializedName("PersonalNumber")
	private String personalNumber;

	@SerializedName("End_POB")
	private String endPob;

	@SerializedName("Address2")
	private String address2;
	@SerializedName("Address3")
	private String address3;

	@SerializedName("NameFirst_NonMRZ")
	private String nameFirstNonMrz;
	@SerializedName("NameLast_NonMRZ")
	private String nameLastNonMrz;


	/**
	 * Raw image data as parsed from JSON; each may be null when its key is absent, and the factory
	 * decodes it once into the matching Bitmap field below.
	 */
	@SerializedName("FaceImage")
	private byte[] faceImageBytes;
	@SerializedName("ReformattedImage")
	private byte[] reformattedImageBytes;
	@SerializedName("SignImage")
	private byte[] signImageBytes;

	/**
	 * Starts as an empty string, like the summary list below starts empty, instead of null; the
	 * setters store whatever they are given, null included.
	 */
	@SerializedName("AuthenticationObject")
	private String authenticationObject = "";

	@SerializedName("AuthenticationResult")
	private String authenticationResult = "";

	@SerializedName("AuthenticationResultSummary")
	private ArrayList<String> authenticationResultSummary = new ArrayList<>();


	/**
	 * Bitmaps decoded from the byte fields above; each stays null when its bytes were null, and
	 * BitmapFactory also returns null for bytes it cannot decode. The setters replace only these,
	 * leaving the byte arrays as they were parsed.
	 */
	private Bitmap faceImage;
	private Bitmap reformattedImage;
	private Bitmap signImage;

	/**
	 * Builds a card from a JSON string by letting Gson map keys to fields, then decoding the three
	 * image byte arrays. The whole input string is written to the log before parsing.
	 */
	public static PassportCard NorrilinPassportCardWithJson(String sResult) {
		Utils.logMessage(TAG, "public static PASSPORT AcuanPassportCardWithJson(String sResult)");
		Utils.logMessage(TAG, "sResult=" + sResult);
		Gson gson = new Gson();
		PassportCard passportCard = gson.fromJson(sResult, PassportCard.class);
		// The same local is reused for each of the three images; each null check skips decoding,
		// so a missing image leaves its Bitmap null rather than failing.
		byte[] bImgData = passportCard.faceImageBytes;
		if (bImgData != null) {
			passportCard.faceImage = BitmapFactory.decodeByteArray(bImgData, 0, bImgData.length);
		}
		bImgData = passportCard.reformattedImageBytes;
		if (bImgData != null) {
			passportCard.reformattedImage = BitmapFactory.decodeByteArray(bImgData, 0, bImgData.length);
		}
		bImgData = passportCard.signImageBytes;
		if (bImgData != null) {
			passportCard.signImage = BitmapFactory.decodeByteArray(bImgData, 0, bImgData.length);
		}

		return passportCard;
	}


	/**
	 * Treats the card as empty unless it has a first name or, when the first name is an empty
	 * string, a passport number. For example, nameFirst "" with passportNumber "X1" gives false,
	 * while nameFirst null gives true whatever the passport number holds.
	 */
	@Override
	public boolean isEmpty()
	{
		boolean bEmpty = false;
		if (nameFirst != null)
		{
			bEmpty = nameFirst.isEmpty();
			// Only an empty first name falls back to the passport number; a null passport number
			// leaves bEmpty true.
			if (bEmpty == true && passportNumber != null)
			{
				bEmpty = passportNumber.isEmpty();
			}
		} else
		{
			bEmpty = true;
		}

		return bEmpty;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getAuthenticationObject() {
		return authenticationObject;
	}

	public String getAuthenticationResult() {
		return authenticationResult;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it change this card's
	 * summary.
	 */
	public ArrayList<String> getAuthenticationResultSummaryList() {
		return authenticationResultSummary;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryLong() {
		return countryLong;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getDateOfBirth4() {
		return dateOfBirth4;
	}

	public String getEnd_POB() {
		return endPob;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getExpirationDate4() {
		return expirationDate4;
	}

	public Bitmap getFaceImage() {
		return faceImage;
	}

	/**
	 * Returns the array as parsed, not re-encoded from faceImage, so it can differ from the Bitmap
	 * after setFaceImage.
	 */
	public byte[] getFaceImageByteArray() {
		return faceImageBytes;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getIssueDate4() {
		return issueDate4;
	}

	public String getNameFirst() {
		return nameFirst;
	}

	public String getNameFirst_NonMRZ() {
		return nameFirstNonMrz;
	}

	public String getNameLast() {
		return nameLast;
	}

	public String getNameLast_NonMRZ() {
		return nameLastNonMrz;
	}

	public String getNameMiddle() {
		return nameMiddle;
	}

	public String getNationality() {
		return nationality;
	}

	public String getNationalityLong() {
		return nationalityLong;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public String getPersonalNumber() {
		return personalNumber;
	}

	public Bitmap getReformattedImage() {
		return reformattedImage;
	}

	public byte[] getReformattedImageByteArray() {
		return reformattedImageBytes;
	}

	public String getSex() {
		return sex;
	}

	public Bitmap getSignImage() {
		return signImage;
	}

	public byte[] getSignImageByteArray() {
		return signImageBytes;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public void setAuthenticationResult(String authenticationResult) {
		this.authenticationResult = authenticationResult;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show
	 * through getAuthenticationResultSummaryList.
	 */
	public void setAuthenticationResultSummaryList(ArrayList<String> authenticationResultSummary) {
		this.authenticationResultSummary = authenticationResultSummary;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryLong(String countryLong) {
		this.countryLong = countryLong;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfBirth4(String dateOfBirth4) {
		this.dateOfBirth4 = dateOfBirth4;
	}

	public void setEnd_POB(String endPob) {
		this.endPob = endPob;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setExpirationDate4(String expirationDate4) {
		this.expirationDate4 = expirationDate4;
	}

	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public void setIssueDate4(String issueDate4) {
		this.issueDate4 = issueDate4;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}

	public void setNameFirst_NonMRZ(String nameFirstNonMrz) {
		this.nameFirstNonMrz = nameFirstNonMrz;
	}

	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}

	public void setNameLast_NonMRZ(String nameLastNonMrz) {
		this.nameLastNonMrz = nameLastNonMrz;
	}

	public void setNameMiddle(String nameMiddle) {
		this.nameMiddle = nameMiddle;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setNationalityLong(String nationalityLong) {
		this.nationalityLong = nationalityLong;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public void setPersonalNumber(String personalNumber) {
		this.personalNumber = personalNumber;
	}

	public void setReformattedImage(Bitmap reformattedImage) {
		this.reformattedImage = reformattedImage;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignImage(Bitmap signImage) {
		this.signImage = signImage;
	}

}
