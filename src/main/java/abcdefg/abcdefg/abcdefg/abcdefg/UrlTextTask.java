/*
 * Downloads the text at a URL on a background thread and hands it to a callback on the main
 * thread. doInBackground appends each line from the connection to the caller-supplied
 * StringBuilder and returns its contents. onPostExecute then passes that string to
 * callback.onResult. The builder is shared with the caller and never cleared here, so any text
 * already in it becomes part of the result.
 */
package abcdefg.abcdefg.abcdefg.abcdefg;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class UrlTextTask extends AsyncTask<Void, Void, String> {
    public final String url;
    public final StringBuilder content;
    public final UrlUtils.Callback callback;

    public UrlTextTask(final String url, final StringBuilder content, final UrlUtils.Callback callback) {
        this.url = url;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public String doInBackground(final Void... params) {
        try {
            BufferedReader reader = null;
            InputStreamReader streamReader = null;

            try {
                final URL url = new URL(this.url);
                final URLConnection connection = url.openConnection();
                connection.connect();
                streamReader = new InputStreamReader(connection.getInputStream());
                reader = new BufferedReader(streamReader);
                String line;
                // readLine strips line terminators, so lines are joined with no separator: a body
                // of "a", newline, "b" yields "ab".
                while ((line = reader.readLine()) != null) {
                    this.content.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing is skipped when the reader was never created, for example when the
                // connection failed.
                if (reader != null) {
                    try {
                        reader.close();
                        streamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onPostExecute(final String result) {
        super.onPostExecute(result);

        this.callback.onResult(result);
    }
}
