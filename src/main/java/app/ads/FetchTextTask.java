/*
 * Downloads a URL's text with a GET on an AsyncTask background thread and hands the result, or
 * null on any failure, to a MessageListener with id 0 on the UI thread. The URL comes from the
 * constructor, and the execute arguments are ignored.
 */
package app.ads;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.MessageListener;

public class FetchTextTask extends AsyncTask<String, Void, String> {
    private MessageListener callback;
    private String url;

    public FetchTextTask(String url, MessageListener callback) {
        this.callback = callback;
        this.url = url;
    }

    protected String fetchText(String... strings) {
        BufferedReader reader = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder buffer = new StringBuilder();
            String line;
            // Every line, the last one included, gets a trailing newline, so a body of "a" and "b"
            // lines returns "a\nb\n"; an empty body returns "".
            while (((line = reader.readLine()) != null)) {
                buffer.append(line + "\n");
            }
            return buffer.toString();
        }
        catch (Exception e) {
            // Errors, including error responses that make getInputStream throw, all end in a null
            // result.
            e.printStackTrace();
            return null;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // With a null callback the result is simply dropped.
        if (callback != null) {
            callback.onMessage(0, result);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchText(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}
