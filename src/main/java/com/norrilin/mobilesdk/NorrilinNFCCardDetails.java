/*
 * Holds what was read from an electronic travel document chip. The constructor copies the MRZ
 * fields from DG1. Callers fill the rest through setters or the public fields: the encoded data
 * groups and SOD, the data-group hash map, and flags for which protocols (BAC, AA, CA, TA) were
 * supported and which succeeded. Three methods turn this state into display text:
 * CardDetailsString gives the field values plus a pass or fail line per protocol, and the other
 * two give comma-separated lists of unsupported and supported protocols.
 */
package com.norrilin.mobilesdk;

import java.io.Serializable;
import java.util.Map;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;

public class NorrilinNFCCardDetails implements Serializable {

    public String DateOfBirth;

    public String DateOfExpiry;

    public String DocumentCode;

    public String IssuingState;

    public String DocumentNumber;

    public String Nationality;

    public String OptionalData1;

    public String OptionalData2;

    public String PersonalNumber;

    public String PrimaryIdentifier;

    public String SecondaryIdentifier;

    /**
     * Integer document type taken as is from the MRZ info.
     */
    public int DocumentType;

    public Gender Gender;

    /**
     * The BAC flags start true while the CA, AA and TA flags start false. So an object whose flags
     * are never set reports BAC as supported and passed, and the other three as unsupported and
     * failed.
     */
    public boolean bacAunthenticated = true;

    public boolean bacSupported = true;

    public boolean caAunthenticated;

    public boolean caSupported;

    public boolean aaAunthenticated;

    public boolean aaSupported;

    public boolean taAunthenticated;

    public boolean taSupported;

    public SODFile sodFile;

    public boolean authenticDocSignature;

    public boolean authenticDataGroupHashes;

    public String signatureAlgorithm;

    public String digestAlgorithm;

    public String docSignerValidity;

    public String ldsVersion;

    /**
     * Raw bytes of each data group, from dg1Encoded to dg15Encoded; each stays null until its
     * setter or field is assigned.
     */
    public byte[] dg1Encoded;

    public byte[] dg2Encoded;

    public byte[] dg3Encoded;

    public byte[] dg4Encoded;

    public byte[] dg5Encoded;

    public byte[] dg6Encoded;

    public byte[] dg7Encoded;

    public byte[] dg8Encoded;

    public byte[] dg9Encoded;

    public byte[] dg10Encoded;

    public byte[] dg11Encoded;

    public byte[] dg12Encoded;

    public byte[] dg13Encoded;

    public byte[] dg14Encoded;

    public byte[] dg15Encoded;

    /**
     * Separate from sodFileContent: setSodFile fills sodFileContent, not this field, so
     * getSODEncoded stays null unless setSODEncoded is called.
     */
    public byte[] SODEncoded;

    public byte[] sodFileContent;

    /**
     * Stored by reference through setDataGroupHashes, and getDataGroupHashes hands back the same
     * map, so changes made by a caller show up here.
     */
    public Map<Integer, byte[]> dataGroupHashes;

    public String mrzLine;

    /**
     * Needs a non-null dg1 whose getMRZInfo() returns an object, or a NullPointerException is
     * thrown. The two dates go through NFCUtils.formatDate and the other MRZ fields are copied
     * unchanged. Encoded data, SOD, hashes and the authentication flags keep their defaults until
     * set.
     */
    public NorrilinNFCCardDetails(DG1File dg1) {
        this.DateOfBirth = NFCUtils.formatDate(dg1.getMRZInfo().getDateOfBirth());
        this.DateOfExpiry = NFCUtils.formatDate(dg1.getMRZInfo().getDateOfExpiry());
        this.DocumentCode = dg1.getMRZInfo().getDocumentCode();
        this.IssuingState = dg1.getMRZInfo().getIssuingState();
        this.DocumentNumber = dg1.getMRZInfo().getDocumentNumber();
        this.Nationality = dg1.getMRZInfo().getNationality();
        this.OptionalData1 = dg1.getMRZInfo().getOptionalData1();
        this.OptionalData2 = dg1.getMRZInfo().getOptionalData2();
        this.PersonalNumber = dg1.getMRZInfo().getPersonalNumber();
        this.PrimaryIdentifier = dg1.getMRZInfo().getPrimaryIdentifier();
        this.SecondaryIdentifier = dg1.getMRZInfo().getSecondaryIdentifier();
        this.DocumentType = dg1.getMRZInfo().getDocumentType();
        this.Gender = dg1.getMRZInfo().getGender();
    }

    public Map<Integer, byte[]> getDataGroupHashes() {
        return dataGroupHashes;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }

    public String getDateOfExpiry() {
        return DateOfExpiry;
    }

    public byte[] getDg10Encoded() {
        return dg10Encoded;
    }

    public byte[] getDg11Encoded() {
        return dg11Encoded;
    }

    public byte[] getDg12Encoded() {
        return dg12Encoded;
    }

    public byte[] getDg13Encoded() {
        return dg13Encoded;
    }

    public byte[] getDg14Encoded() {
        return dg14Encoded;
    }

    public byte[] getDg15Encoded() {
        return dg15Encoded;
    }

    public byte[] getDg1Encoded() {
        return dg1Encoded;
    }

    public byte[] getDg2Encoded() {
        return dg2Encoded;
    }

    public byte[] getDg3Encoded() {
        return dg3Encoded;
    }

    public byte[] getDg4Encoded() {
        return dg4Encoded;
    }

    public byte[] getDg5Encoded() {
        return dg5Encoded;
    }

    public byte[] getDg6Encoded() {
        return dg6Encoded;
    }

    public byte[] getDg7Encoded() {
        return dg7Encoded;
    }

    public byte[] getDg8Encoded() {
        return dg8Encoded;
    }

    public byte[] getDg9Encoded() {
        return dg9Encoded;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getDocSignerValidity() {
        return docSignerValidity;
    }

    public String getDocumentCode() {
        return DocumentCode;
    }

    public String getDocumentNumber() {
        return DocumentNumber;
    }

    public int getDocumentType() {
        return DocumentType;
    }

    public Gender getGender() {
        return Gender;
    }

    public String getIssuingState() {
        return IssuingState;
    }

    public String getLdsVersion() {
        return ldsVersion;
    }

    public String getNationality() {
        return Nationality;
    }

    public String getOptionalData1() {
        return OptionalData1;
    }

    public String getOptionalData2() {
        return OptionalData2;
    }

    public String getPersonalNumber() {
        return PersonalNumber;
    }

    public String getPrimaryIdentifier() {
        return PrimaryIdentifier;
    }

    /**
     * Returns only what setSODEncoded stored; it does not derive from sodFile.
     */
    public byte[] getSODEncoded() {
        return SODEncoded;
    }

    public String getSecondaryIdentifier() {
        return SecondaryIdentifier;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public SODFile getSodFile() {
        return sodFile;
    }

    public boolean isAaAunthenticated() {
        return aaAunthenticated;
    }

    public boolean isAaSupported() {
        return aaSupported;
    }

    public boolean isAuthenticDataGroupHashes() {
        return authenticDataGroupHashes;
    }

    public boolean isAuthenticDocSignature() {
        return authenticDocSignature;
    }

    public boolean isBacAunthenticated() {
        return bacAunthenticated;
    }

    public boolean isBacSupported() {
        return bacSupported;
    }

    public boolean isCaAunthenticated() {
        return caAunthenticated;
    }

    public boolean isCaSupported() {
        return caSupported;
    }

    public boolean isTaAunthenticated() {
        return taAunthenticated;
    }

    public boolean isTaSupported() {
        return taSupported;
    }

    public void setAaAunthenticated(boolean aaAunthenticated) {
        this.aaAunthenticated = aaAunthenticated;
    }

    public void setAaSupported(boolean aaSupported) {
        this.aaSupported = aaSupported;
    }

    public void setAuthenticDataGroupHashes(boolean authenticDataGroupHashes) {
        this.authenticDataGroupHashes = authenticDataGroupHashes;
    }

    public void setAuthenticDocSignature(boolean authenticDocSignature) {
        this.authenticDocSignature = authenticDocSignature;
    }

    public void setBacAunthenticated(boolean bacAunthenticated) {
        this.bacAunthenticated = bacAunthenticated;
    }

    public void setBacSupported(boolean bacSupported) {
        this.bacSupported = bacSupported;
    }

    public void setCaAunthenticated(boolean caAunthenticated) {
        this.caAunthenticated = caAunthenticated;
    }

    public void setCaSupported(boolean caSupported) {
        this.caSupported = caSupported;
    }

    public void setDataGroupHashes(Map<Integer, byte[]> dataGroupHashes) {
        this.dataGroupHashes = dataGroupHashes;
    }

    public void setDateOfBirth(String dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        DateOfExpiry = dateOfExpiry;
    }

    public void setDg10Encoded(byte[] dg10Encoded) {
        this.dg10Encoded = dg10Encoded;
    }

    public void setDg11Encoded(byte[] dg11Encoded) {
        this.dg11Encoded = dg11Encoded;
    }

    public void setDg12Encoded(byte[] dg12Encoded) {
        this.dg12Encoded = dg12Encoded;
    }

    public void setDg13Encoded(byte[] dg13Encoded) {
        this.dg13Encoded = dg13Encoded;
    }

    public void setDg14Encoded(byte[] dg14Encoded) {
        this.dg14Encoded = dg14Encoded;
    }

    public void setDg15Encoded(byte[] dg15Encoded) {
        this.dg15Encoded = dg15Encoded;
    }

    public void setDg1Encoded(byte[] dg1Encoded) {
        this.dg1Encoded = dg1Encoded;
    }

    public void setDg2Encoded(byte[] dg2Encoded) {
        this.dg2Encoded = dg2Encoded;
    }

    public void setDg3Encoded(byte[] dg3Encoded) {
        this.dg3Encoded = dg3Encoded;
    }

    public void setDg4Encoded(byte[] dg4Encoded) {
        this.dg4Encoded = dg4Encoded;
    }

    public void setDg5Encoded(byte[] dg5Encoded) {
        this.dg5Encoded = dg5Encoded;
    }

    public void setDg6Encoded(byte[] dg6Encoded) {
        this.dg6Encoded = dg6Encoded;
    }

    public void setDg7Encoded(byte[] dg7Encoded) {
        this.dg7Encoded = dg7Encoded;
    }

    public void setDg8Encoded(byte[] dg8Encoded) {
        this.dg8Encoded = dg8Encoded;
    }

    public void setDg9Encoded(byte[] dg9Encoded) {
        this.dg9Encoded = dg9Encoded;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setDocSignerValidity(String docSignerValidity) {
        this.docSignerValidity = docSignerValidity;
    }

    public void setDocumentCode(String documentCode) {
        DocumentCode = documentCode;
    }

    public void setDocumentNumber(String documentNumber) {
        DocumentNumber = documentNumber;
    }

    public void setDocumentType(int documentType) {
        DocumentType = documentType;
    }

    public void setGender(Gender gender) {
        Gender = gender;
    }

    public void setIssuingState(String issuingState) {
        IssuingState = issuingState;
    }

    public void setLdsVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    public void setNationality(String nationality) {
        Nationality = nationality;
    }

    public void setOptionalData1(String optionalData1) {
        OptionalData1 = optionalData1;
    }

    public void setOptionalData2(String optionalData2) {
        OptionalData2 = optionalData2;
    }

    public void setPersonalNumber(String personalNumber) {
        PersonalNumber = personalNumber;
    }

    public void setPrimaryIdentifier(String primaryIdentifier) {
        PrimaryIdentifier = primaryIdentifier;
    }

    public void setSODEncoded(byte[] SODEncoded) {
        this.SODEncoded = SODEncoded;
    }

    public void setSecondaryIdentifier(String secondaryIdentifier) {
        SecondaryIdentifier = secondaryIdentifier;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * getEncoded runs before either field is written, so a null sodFile, or a getEncoded that
     * throws, leaves both sodFileContent and sodFile unchanged.
     */
    public void setSodFile(SODFile sodFile) {
        setSodContent(sodFile.getEncoded());
        this.sodFile = sodFile;
    }

    /**
     * This class has no getter for sodFileContent; it is read through the public field.
     */
    public void setSodContent(byte[] sodFileContent) {
        this.sodFileContent = sodFileContent;
    }

    public void setTaAunthenticated(boolean taAunthenticated) {
        this.taAunthenticated = taAunthenticated;
    }

    public void setTaSupported(boolean taSupported) {
        this.taSupported = taSupported;
    }

    /**
     * Builds one "Name :value" line per MRZ field, and a null field prints as "null" through
     * string concatenation. It then adds one pass or fail line for each of BAC, CA, AA and TA, in
     * that order. Only the authenticated flags are checked, so a protocol that was never supported
     * is reported as failed.
     */
    public String CardDetailsString() {

        String details = "DateOfBirth :" + getDateOfBirth();
        details = details + "\nDateOfExpiry :" + getDateOfExpiry();
        details = details + "\nDocumentCode :" + getDocumentCode();
        details = details + "\nIssuingState :" + getIssuingState();
        details = details + "\nDocumentNumber :" + getDocumentNumber();
        details = details + "\nNationality :" + getNationality();
        details = details + "\nOptionalData1 :" + getOptionalData1();
        details = details + "\nOptionalData2 :" + getOptionalData2();
        details = details + "\nPersonalNumber :" + getPersonalNumber();
        details = details + "\nPrimaryIdentifier :" + getPrimaryIdentifier();
        details = details + "\nSecondaryIdentifier :" + getSecondaryIdentifier();
        details = details + "\nDocumentType :" + getDocumentType();
        details = details + "\nGender :" + getGender();
        // With defaults untouched this prints BAC succeeded, because bacAunthenticated starts
        // true.
        if (this.bacAunthenticated)
            details += "\nBAC Authentication succeeded.";
        else
            details += "\nBAC Authentication failed.";
        if (this.caAunthenticated)
            details += "\nChip Authentication succeeded.";
        else
            details += "\nChip Authentication failed.";
        if (this.aaAunthenticated)
            details += "\nActive Authentication succeeded.";
        else
            details += "\nActive Authentication failed.";
        if (this.taAunthenticated)
            details += "\nTerminal Authentication succeeded.";
        else
            details += "\nTerminal Authentication failed.";
        return details;
    }

    /**
     * Lists the protocols whose supported flag is false, in the order BAC, AA, CA, TA, joined by
     * commas, and returns "" when all four are supported. Example: BAC true, AA false, CA true, TA
     * false gives "AA,TA".
     */
    public String notSupportedMethodsString() {
        String notSupprted = "";

        if (!this.isBacSupported()) {
            // BAC is checked first, so the string is still empty here and no comma branch is
            // needed.
            if (notSupprted.equals("")) {
                notSupprted = "BAC";
            }
        }

        // From here on the string may already hold an entry, so a comma goes before each later
        // protocol.
        if (!this.isAaSupported()) {
            if (notSupprted.equals("")) {
                notSupprted = "AA";
            } else {
                notSupprted += ",AA";
            }
        }

        if (!this.isCaSupported()) {
            if (notSupprted.equals("")) {
                notSupprted = "CA";
            } else {
                notSupprted += ",CA";
            }
        }

        if (!this.isTaSupported()) {
            if (notSupprted.equals("")) {
                notSupprted = "TA";
            } else {
                notSupprted += ",TA";
            }
        }

        return notSupprted;
    }

    /**
     * Lists supported protocols only when BAC is supported; otherwise it returns "None" even if
     * AA, CA or TA are marked supported. Example: BAC true, AA false, CA true, TA true gives
     * "BAC,CA,TA", while BAC false with CA true gives "None".
     */
    public String supportedMethodsString() {
        String supprted = "None";

        if (this.isBacSupported()) {
            // The AA flag picks the starting text, so CA and TA are always added after BAC or
            // after BAC,AA.
            if (this.isAaSupported())
                supprted = "BAC,AA";
            else
                supprted = "BAC";
            if (isCaSupported()) {
                supprted += ",CA";
            }
            if (isTaSupported()) {
                supprted += ",TA";
            }
        }

        return supprted;
    }
}
