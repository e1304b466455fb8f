/*
 * Performs a blocking HTTP GET and returns the response body as text. The body is decoded with the
 * charset named in the Content-Type header when one is given.
 */
package com.lannonex.stoptinnitus.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpFetcher {

    /**
     * Returns null on protocol or I/O failure, or for an answer without a body, instead of
     * throwing. A new client is created on every call.
     */
    public static String fetchText(String targetUrl) {

        String returnString = null;

        try {

            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(targetUrl);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String charset = null;

            // An answer without a body (204, say) has no entity.
            if (entity == null) {
                return null;
            }

            if (entity.getContentType() != null) {
                HeaderElement values[] = entity.getContentType().getElements();

                // Only the first element of the Content-Type header is searched for a charset; for
                // text/html; charset=UTF-8 that yields UTF-8.
                if((values.length > 0) ) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if(param != null) {
                        charset = param.getValue();
                    }
                }
            }

            // With no charset found, charset is null and EntityUtils applies its own default. The
            // body is returned whatever the status code.
            returnString = EntityUtils.toString(entity, charset);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This stays null if any of the caught exceptions was thrown.
        return returnString;
    }
}
