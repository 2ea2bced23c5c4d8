/*
 * Fetches license details for a license key through HttpURLConnection and passes the response text
 * and a status code to a listener on the main thread. The URL is the fixed path formatted with
 * host. The key goes in an Authorization header as LicenseKey followed by its encoded form.
 * setHost and setLicenseKey should be called before execute, since both start empty. Network down
 * gives 0, any exception 4, otherwise 200 with the body.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Formatter;

public class HttpValidateLicenseRequestTask extends AsyncTask<String, String, String> {

    private static final String tag = HttpValidateLicenseRequestTask.class.getName();

    public NetworkListener listener;

    private String licenseDetailsUrlFormat = "https://%s/CSSNService/CardProcessor/GetLicenseDetails";
    private Context context;
    private String host = "";
    private String licenseKey = "";
    private int resultCode = 200;

    public HttpValidateLicenseRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... uri) {

        if (Utils.isNetworkAvailable(context) == false) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        Formatter formatter = new Formatter();

        HttpURLConnection httpUrlConnection = null;

        try{
            // The Formatter is used once, so its text is exactly the URL with host in place of %s.
            String destinationUrl = formatter.format(licenseDetailsUrlFormat, host).toString();

            // Unlike the processing task, newlines in the encoded key are not removed here.
            String headerLicenseKey = "LicenseKey " + Encoding.encode(licenseKey.getBytes());

            URL requestURL = new URL(destinationUrl);

            httpUrlConnection = ( HttpURLConnection ) requestURL.openConnection();
            httpUrlConnection.setRequestProperty("Authorization", headerLicenseKey);

            // HttpURLConnection.getInputStream throws an IOException for HTTP status 400 and
            // above, so error statuses end in the IOException catch with code 4.
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(httpUrlConnection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            // Each line is rejoined with a newline, including the last, so the original line
            // endings are normalized to newline characters.
            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line).append("\n");
            bufferedReader.close();

            return stringBuilder.toString();
        }
        catch (ProtocolException pe) {

            Utils.logMessage(tag, "failed: " + pe.getMessage());
            resultCode = 4;
            return pe.getMessage();

        } catch (IOException ie) {

            Utils.logMessage(tag, "failed: " + ie.getMessage());
            resultCode = 4;
            return ie.getMessage();

        } catch (ParseException pe1) {

            Utils.logMessage(tag, "failed: " + pe1.getMessage());
            resultCode = 4;
            return pe1.getMessage();

        } catch (Exception e) {

            Utils.logMessage(tag, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();

        } finally {
            // Runs after every return inside the try or catch blocks, closing the formatter and
            // disconnecting the connection if it was opened.
            formatter.close();
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (listener != null){
            listener.onResult(result, resultCode);
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
