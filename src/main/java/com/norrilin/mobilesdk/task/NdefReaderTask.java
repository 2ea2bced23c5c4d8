/*
 * Reads an ICAO electronic travel document over NFC on a background thread and reports what it
 * finds to the SDK listener. doInBackground opens a PassportService on the tag's IsoDep channel
 * and performs BAC with the document number, birth date and expiry date given to the constructor.
 * It then reads DG1, the DG2 face image, the DG7 image and several optional data groups into one
 * NorrilinNFCCardDetails. Next it runs chip, active and terminal authentication, in that order.
 * Finally it checks the data group hashes, the signer certificate's validity period and the SOD
 * signature, using only values the earlier steps stored in that details object. Every outcome
 * reaches the UI thread through notifySucceeded or notifyFailed, and the AsyncTask result is
 * always null.
 */
package com.norrilin.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Log;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.NorrilinNFCCardDetails;
import com.norrilin.mobilesdk.NFCUtils;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG3File;
import org.jmrtd.lds.icao.DG4File;
import org.jmrtd.lds.icao.DG5File;
import org.jmrtd.lds.icao.DG6File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.BACAPDUSender;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class  NdefReaderTask extends AsyncTask<Tag, Void, String> {
    /**
     * Class.toString() is used as the log tag, so these log lines carry "class " followed by the
     * fully qualified class name.
     */
    private static final String log = NdefReaderTask.class.toString();
    private String documentNumber;
    private String dateOfBirth;
    private String dateOfExpiry;
    /**
     * Static, so every instance shares it. doInBackground clears it at the start of each read,
     * doChipAuthentication sets it, and doInBackground then hands it to doTerminalAuthentication
     * as an argument.
     */
    private static EACCAResult chipAuthResult = null;
    /**
     * Static and shared like chipAuthResult. doActiveAuthentication sets it only when doAA
     * returns, and every read clears it first.
     */
    private static AAResult activeAuthResult = null;
    /**
     * Static, and overwritten only when doEACTA returns without throwing.
     */
    private static EACTAResult terminalAuthResult = null;
    private Activity activity;
    public static String JPEG_MIME_TYPE = "image/jpeg";
    public static String JP2_MIME_TYPE = "image/jp2";
    public static String JPEG2000_MIME_TYPE = "image/jpeg2000";
    public static String WSQ_MIME_TYPE = "image/x-wsq";
    static {
        // Runs once, when the class loads. Security.addProvider appends the Bouncy Castle provider
        // at the lowest preference, and does nothing if a provider with that name is already
        // installed. This gives the MessageDigest and Signature lookups below another place to
        // resolve algorithm names.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * The three strings are the MRZ values that BACKey is built from in doInBackground. They are
     * stored unchanged and not checked here, so a wrong value only shows up later, as a BAC
     * failure.
     */
    public NdefReaderTask(Activity activity, String doc_number, String dob, String expiry){
        documentNumber = doc_number;
        dateOfBirth = dob;
        dateOfExpiry = expiry;
        this.activity = activity;
        Log.d(log,"Initialized");
    }

    /**
     * Empty, because doInBackground always returns null and all results are delivered through the
     * listener callbacks instead.
     */
    @Override
    protected void onPostExecute(String result) {
    }
    @Override
    protected String doInBackground(Tag... params) {
        Log.d(log,"Reading NFC");
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        Tag tag = null;
        PassportService service = null;
        InputStream is = null;

        // Set default states
        chipAuthResult = null;
        activeAuthResult = null;

        try {
            // The key is built before the tag is inspected, so an exception from the BACKey
            // constructor also goes to the generic catch and is reported through notifyFailed.
            BACKey bacKey = new BACKey(documentNumber, dateOfBirth, dateOfExpiry);
            tag = params[0];
            IsoDep isoDep = IsoDep.get(tag);
            // PassportService needs an ISO-DEP channel. Other tags are rejected, and the message
            // lists their technologies: {"android.nfc.tech.NfcA",
            // "android.nfc.tech.MifareClassic"} becomes "android.nfc.tech.NfcA
            // android.nfc.tech.MifareClassic".
            if(isoDep == null){
                String techList = "";
                String[] list = tag.getTechList();
                if(list != null && list.length > 0) {
                    for(int i=0; i<list.length; i++) {
                        techList = techList + list[i] + " ";
                    }
                    // Removes the single trailing space that the loop appends after the last
                    // entry.
                    techList = techList.trim();
                }
                // techList is never null at this point. The length check only chooses the shorter
                // message when the tag reported no technologies.
                if(techList != null && techList.length() != 0) {
                    notifyFailed("The e-Chip ("+techList+") is not supported");
                }
                else{
                    notifyFailed("The e-Chip is not supported");
                }
                // The finally block still runs, but is and service are both null here, so nothing
                // gets closed.
                return null;
            }
            // Each transceive may take up to 5000 ms. A command that takes longer throws an
            // IOException, which ends the read through notifyFailed.
            isoDep.setTimeout(5000);
            CardService cs = CardService.getInstance(isoDep);
            service = new PassportService(cs, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
            service.open();
            boolean pace = false;
            // false tells the applet selection that no PACE session was set up first, so access
            // control comes from the BAC call that follows.
            service.sendSelectApplet(pace);
            // BAC sets up secure messaging with keys derived from the MRZ values, and every later
            // file read goes through it. Wrong MRZ values fail here with a CardServiceException
            // and stop the whole read.
            service.doBAC(bacKey);
            is = service.getInputStream(PassportService.EF_DG1);
            // Unlike the optional groups, DG1 is read with no local catch, so any error reading or
            // parsing it aborts the read and reaches the listener as a failure.
            DG1File dg1 = (DG1File) LDSFileUtil.getLDSFile(PassportService.EF_DG1, is);
            NorrilinNFCCardDetails norrilinNFCCardDetails = new NorrilinNFCCardDetails(dg1);
            // The raw bytes are kept so that verifyDataGroupHashes can hash them against SOD entry
            // 1.
            norrilinNFCCardDetails.setDg1Encoded(dg1.getEncoded());
            // All three flags start true. Each authentication method overwrites its own flag,
            // setting it false when its step throws one of the checked exceptions it catches.
            norrilinNFCCardDetails.setCaSupported(true);
            norrilinNFCCardDetails.setTaSupported(true);
            norrilinNFCCardDetails.setAaSupported(true);
            // Besides decoding the image, readFaceImage stores DG2's raw bytes, and the hash check
            // for entry 2 depends on them.
            Bitmap faceImage = readFaceImage(service, norrilinNFCCardDetails);
            // readDg7Images and readDg7 each open EF_DG7 separately: this call only decodes the
            // displayed image, while readDg7 stores the raw bytes used for hashing.
            Bitmap dg7Image = readDg7Images(service);
            readDataGroups(service, norrilinNFCCardDetails);

            // Chip authentication must run before terminal authentication, because it fills the
            // shared chipAuthResult that the terminal step receives.
            norrilinNFCCardDetails.setCaAunthenticated(doChipAuthentication(service, norrilinNFCCardDetails));
            // Besides running AA, doActiveAuthentication stores the SOD, its digest algorithms and
            // its hash table. The three checks below read only those stored values, so they must
            // come after it.
            norrilinNFCCardDetails.setAaAunthenticated(doActiveAuthentication(service, norrilinNFCCardDetails));
            norrilinNFCCardDetails.setTaAunthenticated(doTerminalAuthentication(service, chipAuthResult, documentNumber, norrilinNFCCardDetails));

            // This and the next two checks work on bytes already in memory and send nothing to the
            // card.
            norrilinNFCCardDetails.setAuthenticDataGroupHashes(verifyDataGroupHashes(norrilinNFCCardDetails));
            // null is stored both when the certificate is inside its validity period and when no
            // SOD or certificate was read. Otherwise the exception message is stored.
            norrilinNFCCardDetails.setDocSignerValidity(checkDocSignerValidity(norrilinNFCCardDetails));
            norrilinNFCCardDetails.setAuthenticDocSignature(verifyDocSignature(norrilinNFCCardDetails));
            // Success is reported even when individual checks came out false, so the listener has
            // to inspect the flags on the details object.
            notifySucceeded(norrilinNFCCardDetails, faceImage, dg7Image);
        }
        catch (IOException e){
            notifyFailed(e.getMessage());
            return null;
        }
        catch (CardServiceException e){
            notifyFailed(e.getMessage());
            return null;
        }
        catch (Exception e){
            notifyFailed(e.getMessage());
            return null;
        }
        finally {
            // Closes the DG1 stream and the card service. An error while closing produces another
            // tagReadFailed call, and that call can come after a tagReadSucceeded that was already
            // posted.
            try {
                if(is != null) is.close();
                if(service != null)service.close();
            }catch (Exception e){
                notifyFailed(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Posts to the UI thread, so the listener never runs on the worker thread. The controller and
     * listener are looked up inside run, at the moment it executes. Nothing happens if activity is
     * null or no listener is registered then.
     */
    public void notifySucceeded(final NorrilinNFCCardDetails norrilinNFCCardDetails, final Bitmap faceImage, final Bitmap dg7Image){
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener() != null){
                        NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener().tagReadSucceeded(norrilinNFCCardDetails, faceImage, dg7Image);
                    }
                }
            });
        }
    }
    /**
     * Follows the same path as notifySucceeded. The message can be null when the exception carried
     * no message.
     */
    public void notifyFailed(final String message){
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener() != null){
                        NorrilinAndroidMobileSDKController.getInstance().getNorrilinTagReadingListener().tagReadFailed(message);
                    }
                }
            });
        }
    }
    /**
     * Reads DG2, stores its encoding, and decodes every face image, each one replacing the
     * previous. With two face images the second bitmap is returned. The result is null when there
     * are no images or DG2 cannot be read; if the read fails before the encoding is stored,
     * dg2Encoded stays unset.
     */
    private static Bitmap readFaceImage(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try {
            in = service.getInputStream(PassportService.EF_DG2);
            DG2File dg2 = (DG2File) LDSFileUtil.getLDSFile(PassportService.EF_DG2, in);
            norrilinNFCCardDetails.setDg2Encoded(dg2.getEncoded());
            List<FaceInfo> faceInfos = dg2.getFaceInfos();
            Bitmap profileImage = null;

            for (FaceInfo faceInfo : faceInfos) {
                List<FaceImageInfo> faceImageInfos = faceInfo.getFaceImageInfos();
                for (FaceImageInfo faceImageInfo : faceImageInfos) {
                    // The declared length sizes the buffer. readFully throws an EOFException if
                    // the stream ends early, and the method then returns null even if an earlier
                    // image had decoded.
                    int imageLength = faceImageInfo.getImageLength();
                    String mimeType = faceImageInfo.getMimeType();
                    InputStream imageInputStream = faceImageInfo.getImageInputStream();
                    DataInputStream dataInputStream = new DataInputStream(imageInputStream);
                    byte[] buffer = new byte[imageLength];
                    dataInputStream.readFully(buffer);
                    // NFCUtils.decodeImage receives the bytes, their length and the MIME type. Its
                    // result replaces any image decoded before.
                    profileImage = NFCUtils.decodeImage(buffer, imageLength, mimeType);
                }
            }
            return profileImage;
        }
        catch (CardServiceException ex){
            return null;
        }
        catch (IOException ex){
            return null;
        }
        finally {
            try {
                if(in != null)
                    in.close();
            }catch (IOException ignored){
            }
        }
    }
    /**
     * Optional group: every checked read error is swallowed, so a missing DG3 just leaves
     * dg3Encoded unset, and verifyDataGroupHashes then skips SOD entry 3. An empty encoding is not
     * stored either.
     */
    private static void readDg3(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG3);
            DG3File dg3File = (DG3File) LDSFileUtil.getLDSFile(PassportService.EF_DG3, in);
            byte[] encodedDg3 = dg3File.getEncoded();
            if(encodedDg3 != null && encodedDg3.length > 0){
                norrilinNFCCardDetails.setDg3Encoded(encodedDg3);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Same pattern as readDg3. A failure leaves dg4Encoded unset, so entry 4 is not checked.
     */
    private static void readDg4(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG4);
            DG4File dg4File = (DG4File) LDSFileUtil.getLDSFile(PassportService.EF_DG4, in);
            byte[] encodedDg4 = dg4File.getEncoded();
            if(encodedDg4 != null && encodedDg4.length > 0){
                norrilinNFCCardDetails.setDg4Encoded(encodedDg4);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Same pattern as readDg3, applied to DG5 and dg5Encoded.
     */
    private static void readDg5(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG5);
            DG5File dg5File = (DG5File) LDSFileUtil.getLDSFile(PassportService.EF_DG5, in);
            byte[] encodedDg5 = dg5File.getEncoded();
            if(encodedDg5 != null && encodedDg5.length > 0){
                norrilinNFCCardDetails.setDg5Encoded(encodedDg5);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Same pattern as readDg3, applied to DG6 and dg6Encoded.
     */
    private static void readDg6(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG6);
            DG6File dg6File = (DG6File) LDSFileUtil.getLDSFile(PassportService.EF_DG6, in);
            byte[] encodedDg6 = dg6File.getEncoded();
            if(encodedDg6 != null && encodedDg6.length > 0){
                norrilinNFCCardDetails.setDg6Encoded(encodedDg6);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Stores only the raw DG7 bytes for hashing; readDg7Images decodes the image from its own read
     * of the file.
     */
    private static void readDg7(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG7);
            DG7File dg7File = (DG7File) LDSFileUtil.getLDSFile(PassportService.EF_DG7, in);
            byte[] encodedDg7 = dg7File.getEncoded();
            if(encodedDg7 != null && encodedDg7.length > 0){
                norrilinNFCCardDetails.setDg7Encoded(encodedDg7);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Same pattern as readDg3, applied to DG11 and dg11Encoded.
     */
    private static void readDg11(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG11);
            DG11File dg11File = (DG11File) LDSFileUtil.getLDSFile(PassportService.EF_DG11, in);
            byte[] encodedDg11 = dg11File.getEncoded();
            if(encodedDg11 != null && encodedDg11.length > 0){
                norrilinNFCCardDetails.setDg11Encoded(encodedDg11);
            }
        }
        catch (CardServiceException exception){

        }
        catch (FileNotFoundException exception){

        }
        catch (IOException exception){

        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){

                }
            }
        }
    }
    /**
     * Same pattern as readDg3, applied to DG12 and dg12Encoded.
     */
    private static void readDg12(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG12);
            DG12File dg12File = (DG12File) LDSFileUtil.getLDSFile(PassportService.EF_DG12, in);
            byte[] encodedDg12 = dg12File.getEncoded();
            if(encodedDg12 != null && encodedDg12.length > 0){
                norrilinNFCCardDetails.setDg12Encoded(encodedDg12);
            }
        }
        catch (CardServiceException exception){
        }
        catch (FileNotFoundException exception){
        }
        catch (IOException exception){
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Each reader swallows its own errors, so one absent group never stops the others. DG8 to DG10
     * and DG13 are not read here.
     */
    private static void readDataGroups(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        readDg3(service, norrilinNFCCardDetails);
        readDg4(service, norrilinNFCCardDetails);
        readDg5(service, norrilinNFCCardDetails);
        readDg6(service, norrilinNFCCardDetails);
        readDg7(service, norrilinNFCCardDetails);
        readDg11(service, norrilinNFCCardDetails);
        readDg12(service, norrilinNFCCardDetails);
    }

    /**
     * Returns the last displayed image that decodes, or null when DG7 is absent, empty or
     * unreadable. The same truncation rule as in readFaceImage applies.
     */
    private static Bitmap readDg7Images(PassportService service){
        InputStream in = null;
        try{
            in = service.getInputStream(PassportService.EF_DG7);
            DG7File dg7File = (DG7File) LDSFileUtil.getLDSFile(PassportService.EF_DG7, in);
            List<DisplayedImageInfo> images = dg7File.getImages();
            Bitmap displayImage = null;
            for (DisplayedImageInfo displayImageInfo: images) {
                int imageLength = displayImageInfo.getImageLength();
                String mimeType = displayImageInfo.getMimeType();
                InputStream imageInputStream = displayImageInfo.getImageInputStream();
                DataInputStream dataInputStream = new DataInputStream(imageInputStream);
                byte[] buffer = new byte[imageLength];
                dataInputStream.readFully(buffer);
                displayImage = NFCUtils.decodeImage(buffer, imageLength, mimeType);
            }
            return displayImage;
        }
        catch (CardServiceException exception){
            return null;
        }
        catch (IOException exception){
            return null;
        }
        finally {
            if(in != null){
                try {
                    in.close();
                }catch (IOException ignored){
                }
            }
        }
    }
    /**
     * Stores DG14's encoding before attempting CA, so entry 14 can still be hash-checked when CA
     * fails. It uses the first public key info and the first CA info in DG14. It returns true only
     * when doEACCA returns without throwing, and false after a caught checked exception.
     */
    private static boolean doChipAuthentication(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in_14 = null;
        try{
            in_14 = service.getInputStream(PassportService.EF_DG14);
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile(PassportService.EF_DG14, in_14);
            norrilinNFCCardDetails.setDg14Encoded(dg14.getEncoded());
            List<ChipAuthenticationPublicKeyInfo> capkInfos = dg14.getChipAuthenticationPublicKeyInfos();
            ChipAuthenticationPublicKeyInfo capkInfo = capkInfos.get(0);
            PublicKey oldPk = capkInfo.getSubjectPublicKey();
            BigInteger keyId = capkInfo.getKeyId();
            String oid = dg14.getChipAuthenticationInfos().get(0).getObjectIdentifier();
            String oidPK = capkInfo.getProtocolOIDString();
            Log.i("EMRTD", "Chip Authentication starting");
            // A successful chip authentication replaces the BAC session keys under the EAC
            // protocol, so later commands in this read use the new keys.
            chipAuthResult = service.doEACCA(keyId, oid, oidPK, oldPk);
            Log.i("EMRTD", "Chip authentnication succeeded");
            norrilinNFCCardDetails.setCaSupported(true);
            return true;
        }
        catch (FileNotFoundException ex){
            norrilinNFCCardDetails.setCaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (IOException ex){
            norrilinNFCCardDetails.setCaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (CardServiceException ex){
            norrilinNFCCardDetails.setCaSupported(false);
            Log.e(log,ex.getLocalizedMessage());
        }
        finally {
            if (in_14 != null) {
                try {
                    in_14.close();
                } catch (IOException ex) {
                }
            }
        }
        return false;
    }
    /**
     * Reads the SOD first and copies it into the details object before touching DG15, so the hash
     * and signature checks have data even on a card without DG15. Returning true means only that
     * doAA completed without throwing; the AAResult is kept in the shared field and not inspected
     * here.
     */
    private static boolean doActiveAuthentication(PassportService service, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in_sod = null;
        InputStream in_15 = null;
        try {
            in_sod = service.getInputStream(PassportService.EF_SOD);
            SODFile sod = (SODFile) LDSFileUtil.getLDSFile(PassportService.EF_SOD, in_sod);
            norrilinNFCCardDetails.setSodFile(sod);
            norrilinNFCCardDetails.setSODEncoded(sod.getEncoded());
            norrilinNFCCardDetails.setLdsVersion(sod.getLDSVersion());
            // The SOD's digest algorithm is reused both for the data group hashes and for AA. The
            // signer-info digest algorithm goes to AA as its signature algorithm, and
            // verifyDocSignature reads the same value from the SOD when it builds its algorithm
            // name.
            String digestAlgorithm = sod.getDigestAlgorithm();
            norrilinNFCCardDetails.setDigestAlgorithm(digestAlgorithm);
            String signatureAlgorithm = sod.getSignerInfoDigestAlgorithm();
            norrilinNFCCardDetails.setSignatureAlgorithm(signatureAlgorithm);
            norrilinNFCCardDetails.setDataGroupHashes(sod.getDataGroupHashes());
            in_15 = service.getInputStream(PassportService.EF_DG15);
            DG15File dg15 = (DG15File) LDSFileUtil.getLDSFile(PassportService.EF_DG15, in_15);
            norrilinNFCCardDetails.setDg15Encoded(dg15.getEncoded());
            PublicKey pubKey = dg15.getPublicKey();
            // Starting with an empty array forces at least one GET CHALLENGE. The loop retries
            // until the reply has 8 bytes, at most three times. Example: an empty reply followed
            // by 8 bytes stops after the second call, with counter at 2. After three short
            // replies, the last one is passed to doAA as it is.
            byte[] challenge = new byte[]{};
            int counter = 0;
            while(challenge.length != 8 && counter < 3) {
                // The command goes through the service's current wrapper, so it uses whichever
                // secure messaging keys are active after chip authentication.
                challenge = new BACAPDUSender(service).sendGetChallenge(service.getWrapper());
                counter++;
            }
            activeAuthResult = service.doAA(pubKey, digestAlgorithm, signatureAlgorithm, challenge);
            norrilinNFCCardDetails.setAaSupported(true);
            return true;
        }
        catch (FileNotFoundException ex){
            norrilinNFCCardDetails.setAaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (IOException ex){
            norrilinNFCCardDetails.setAaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (CardServiceException ex){
            norrilinNFCCardDetails.setAaSupported(false);
            Log.e(log,ex.getLocalizedMessage());
        }
        finally {
            try {
                if (in_sod != null) {
                    in_sod.close();
                }
                if (in_15 != null) {
                    in_15.close();
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }
    /**
     * Passes EF.CVCA's CA reference, the chip authentication result (null when CA failed in this
     * read) and the document number to doEACTA, with the remaining three arguments null. Returns
     * true only when doEACTA returns without throwing.
     */
    private static boolean doTerminalAuthentication(PassportService service, EACCAResult chipAuthResult, String documentNumber, NorrilinNFCCardDetails norrilinNFCCardDetails){
        InputStream in_cvca = null;
        InputStream in_14 = null;
        try {
            in_cvca = service.getInputStream(PassportService.EF_CVCA);
            CVCAFile cvca = (CVCAFile) LDSFileUtil.getLDSFile(PassportService.EF_CVCA, in_cvca);
            in_14 = service.getInputStream(PassportService.EF_DG14);
            DG14File dg14 = (DG14File) LDSFileUtil.getLDSFile(PassportService.EF_DG14, in_14);
            terminalAuthResult = service.doEACTA(cvca.getCAReference(), null, null, null, chipAuthResult, documentNumber);
            norrilinNFCCardDetails.setTaSupported(true);
            return true;
        }
        catch (FileNotFoundException ex){
            norrilinNFCCardDetails.setTaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (IOException ex){
            norrilinNFCCardDetails.setTaSupported(false);
            Log.e(log, ex.getLocalizedMessage());
        }
        catch (CardServiceException ex){
            Log.e(log,ex.getLocalizedMessage());
            norrilinNFCCardDetails.setTaSupported(false);
        }
        finally {
            try {
                if (in_cvca != null) {
                    in_cvca.close();
                }
                if (in_14 != null) {
                    in_14.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }
    /**
     * Checks the SOD signature over its eContent with the public key of the embedded signer
     * certificate. Returns false when the SOD, certificate, signature or algorithm is missing, or
     * when the algorithm name has no provider.
     */
    private boolean verifyDocSignature(NorrilinNFCCardDetails norrilinNFCCardDetails){
        try {
            SODFile sod = norrilinNFCCardDetails.getSodFile();
            if(sod == null){
                return false;
            }
            X509Certificate cert = sod.getDocSigningCertificate();
            if(cert == null){
                return false;
            }
            byte[] sig = sod.getEncryptedDigest();
            String sigAlg = sod.getDigestEncryptionAlgorithm();
            // Bare RSA names are combined with the signer-info digest, and hyphens are dropped.
            // For example, "RSA" with "SHA-256" becomes "SHA-256withRSA", then "SHA256withRSA";
            // "SSAwithRSA/PSS" with the same digest becomes "SHA256withRSA/PSS". Any other name is
            // passed through unchanged.
            if ("RSA".equals(sigAlg) || "SSAwithRSA/PSS".equals(sigAlg)) {
                sigAlg = (sod.getSignerInfoDigestAlgorithm() + ("RSA".equals(sigAlg) ? "withRSA" : "withRSA/PSS")).replace("-", "");
            }
            // getEncoded can throw CertificateEncodingException, a CertificateException, which the
            // catch below turns into false.
            if (cert.getEncoded() == null || sigAlg == null || sig == null) {
                return false;
            }
            Signature s = Signature.getInstance(sigAlg);
            // initVerify takes the verification key from the certificate's public key.
            s.initVerify(cert);
            byte[] signedData = sod.getEContent();
            s.update(signedData);
            return s.verify(sig);
        }
        catch (CertificateException ex){
            return false;
        }
        catch (NoSuchAlgorithmException ex){
            return false;
        }
        catch (SignatureException ex){
            return false;
        }
        catch (InvalidKeyException ex){
            return false;
        }
    }
    /**
     * For each data group number in the SOD's hash table, hashes the raw bytes stored for that
     * group and compares the result byte by byte. A null table (no SOD read) gives false, and an
     * empty table gives true. Groups whose bytes were never stored, and keys above 15, are
     * skipped.
     */
    private boolean verifyDataGroupHashes(NorrilinNFCCardDetails norrilinNFCCardDetails){
        MessageDigest digest;
        Map<Integer, byte[]> dataGroupHashes = norrilinNFCCardDetails.getDataGroupHashes();
        if(dataGroupHashes == null){
            return false;
        }
        Set<Integer> keySet = dataGroupHashes.keySet();
        for (Integer key: keySet) {
            byte[] value = dataGroupHashes.get(key);
            try
            {
                String digestAlgorithm = norrilinNFCCardDetails.getDigestAlgorithm();
                if(digestAlgorithm == null) {
                    Log.d("NORRILIN_NFC_TAG","Digest algorithm is null.Please make sure compile ('com.madgag.spongycastle:prov:1.54.0.0') is added in the build script");
                    return false;
                }
                // The digest instance is created again for each key. A null or unsupported
                // algorithm name stops the whole check with false.
                digest = MessageDigest.getInstance(digestAlgorithm);
                byte[] dgDigest = null;
                if(key.intValue() == 1 && norrilinNFCCardDetails.getDg1Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg1Encoded());
                } else if(key.intValue() == 2 && norrilinNFCCardDetails.getDg2Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg2Encoded());
                } else if(key.intValue() == 3 && norrilinNFCCardDetails.getDg3Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg3Encoded());
                } else if(key.intValue() == 4 && norrilinNFCCardDetails.getDg4Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg4Encoded());
                } else if(key.intValue() == 5 && norrilinNFCCardDetails.getDg5Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg5Encoded());
                } else if(key.intValue() == 6 && norrilinNFCCardDetails.getDg6Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg6Encoded());
                } else if(key.intValue() == 7 && norrilinNFCCardDetails.getDg7Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg7Encoded());
                } else if(key.intValue() == 8 && norrilinNFCCardDetails.getDg8Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg8Encoded());
                } else if(key.intValue() == 9 && norrilinNFCCardDetails.getDg9Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg9Encoded());
                } else if(key.intValue() == 10 && norrilinNFCCardDetails.getDg10Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg10Encoded());
                } else if(key.intValue() == 11 && norrilinNFCCardDetails.getDg11Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg11Encoded());
                } else if(key.intValue() == 12 && norrilinNFCCardDetails.getDg12Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg12Encoded());
                } else if(key.intValue() == 13 && norrilinNFCCardDetails.getDg13Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg13Encoded());
                } else if(key.intValue() == 14 && norrilinNFCCardDetails.getDg14Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg14Encoded());
                } else if(key.intValue() == 15 && norrilinNFCCardDetails.getDg15Encoded() != null) {
                    dgDigest = digest.digest(norrilinNFCCardDetails.getDg15Encoded());
                }
                if(dgDigest != null && dgDigest.length > 0){
                    // The length check comes first so the byte loop never indexes past value.
                    // Example: a 32-byte SHA-256 digest against a 20-byte stored hash returns
                    // false at once.
                    if(dgDigest.length != value.length){
                        Log.d("NORRILIN_NFC_TAG","Hash did not match for key " + key + "    value :" + value + "    length="+value.length);
                        return false;
                    }
                    // The first differing byte ends the check with false and logs its index.
                    for(int i = 0; i < dgDigest.length; i++){
                        if(dgDigest[i] == value[i]){
                            continue;
                        }
                        else{
                            Log.d("NORRILIN_NFC_TAG","i=" + i + "    dgDigest="+dgDigest[i] + "        value=" +value[i] + "   Hash did not match for key " + key + "    value :" + value + "    length="+value.length + "   dgDigest="+dgDigest);
                            return false;
                        }
                    }
                }
            }
            catch (NoSuchAlgorithmException ex){
                Log.d("NORRILIN_NFC_TAG","Digest algorithm is not supported: " + ex.getLocalizedMessage());
                return false;
            }
            // Also reached when dgDigest stayed null, so groups that were skipped are logged as
            // matched too.
            Log.d("NORRILIN_NFC_TAG","Hash matched for key " + key);
        }
        return true;
    }
    /**
     * Returns null for "no problem found", which includes the case where no SOD or certificate is
     * present. checkValidity compares the certificate against the device's current time, and the
     * message of the expired or not-yet-valid exception is what gets returned.
     */
    private String checkDocSignerValidity(NorrilinNFCCardDetails norrilinNFCCardDetails){
        try {
            SODFile sod = norrilinNFCCardDetails.getSodFile();
            if(sod == null){
                return null;
            }
            X509Certificate docSignerCert = sod.getDocSigningCertificate();
            if(docSignerCert == null){
                return null;
            }
            docSignerCert.checkValidity();
        } catch (CertificateException e) {
            return e.getMessage();
        }
        return null;
    }
}
