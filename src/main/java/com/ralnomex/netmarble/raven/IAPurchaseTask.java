/*
 * Performs one POST off the main thread. doInBackground encrypts the first parameter with the
 * crypto option from IAPurchase, sends it with fixed Accept and Content-Type headers, and returns
 * the body, or null on any exception. onPostExecute then posts that body under the key "Result" to
 * the handler set earlier, or reports UNKNOWN_ERROR when none was set. setUrl and
 * setResponseHandler must be called before execute.
 */
package com.ralnomex.netmarble.raven;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnomex.netmarble.raven.crypto.SimpleCrypto;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class IAPurchaseTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "IAPurchaseTask";
	
    private Handler responseHandler;
    private String url;

    public IAPurchaseTask() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResponseHandler(Handler handler) {
        responseHandler = handler;
    }

	@Override
    protected String doInBackground(String... params) {
        String content = null;
        if (params != null) {
            content = params[0];
        }

        IAPurchase.get().log(IAPurchaseTask.TAG, "content: " + content);

        final String encoding = "UTF-8";
        HttpConnectorForString httpConnector = new HttpConnectorForString(url, "POST", encoding);
        httpConnector.addHeader("Accept", IAPConsts.HEADER_ACCEPT);
        httpConnector.addHeader("Content-Type", IAPConsts.HEADER_CONTENT_TYPE);

        // This local shadows the Handler field; it is the parser passed to the connector, not the
        // Handler that onPostExecute notifies.
        IAPurchaseResponseHandler responseHandler = new IAPurchaseResponseHandler();
        try {
            String enctyptContent = SimpleCrypto.encrypt(content, IAPurchase.get().getCryptoOption());
            String responseBody = httpConnector.execute(enctyptContent, responseHandler);
            // A null body falls through to return null, just as the exception paths do.
            if (responseBody != null) {
                return responseBody;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String body) {
        if (responseHandler == null) {
        	IAPurchase.get().log(IAPurchaseTask.TAG, "[Response]: " + body);
        	IAPurchase.get().throwError(IAPurchaseError.UNKNOWN_ERROR);
        } else {
            Message msg = responseHandler.obtainMessage();
            Bundle tmp = new Bundle();
            tmp.putString("Result", body);
            msg.setData(tmp);
            responseHandler.sendMessage(msg);
        }
    }
}
