/*
 * Fetches an XML version list from a fixed URL in the background, decides whether the local
 * question database matches it, and reports the answer to GameActivity.versionChecked on the main
 * thread. doInBackground opens the stream and parser, readVersions walks the children of the root
 * element, and readVersion checks one entry against the app package and the helper's database
 * version. A malformed URL, a parse error or an input error gives false.
 */
package com.pelralin.quiz.async;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.pelralin.quiz.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckDatabaseVersionTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CheckDatabaseVersionTask.class.getSimpleName();

    /**
     * This null namespace matches the parser's namespace processing, which is turned off.
     */
    private static final String ns = null;
    GameActivity gameActivity;

    public CheckDatabaseVersionTask(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Boolean result;

        try {
            URL versionUrl = new URL("http://updates.example/app/quizmaster.xml");

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            InputStream input = versionUrl.openStream();
            try {
                parser.setInput(input, null);
                // nextTag moves to the root element so that readVersions can require the
                // "versions" tag.
                parser.nextTag();
                result = readVersions(parser);
            } finally {
                input.close();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Malformed URL: " + e.getMessage());
            result = false;
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Pull parser exception: " + e.getMessage());
            result = false;
        } catch (IOException e) {
            Log.e(TAG, "Input issue: " + e.getMessage());
            result = false;
        }

        return result;
    }

    private boolean readVersions(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "versions");

        // The loop stops at the root's end tag, and the first matching entry returns true at once.
        // Example: for <versions><version packageName="p">3</version></versions>, package p with
        // database version 3 gives true, and version 2 gives false.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (readVersion(parser)) {
                return true;
            }
        }

        return false;
    }

    private boolean readVersion(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "version");

        String packageName = parser.getAttributeValue(ns, "packageName");

        // Each entry should hold only text: next moves onto that text, and nextTag moves to the
        // closing tag where the outer loop resumes.
        parser.next();
        String versionText = parser.getText();
        parser.nextTag();

        boolean result = false;
        // Entries for other packages are skipped. Only this app's entry has its text parsed as an
        // integer.
        if (packageName.equals(gameActivity.getPackageName())) {
            int version = Integer.parseInt(versionText);
            if (gameActivity.getHelper().getDatabaseVersion() == version) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean upToDate) {
        super.onPostExecute(upToDate);
        gameActivity.versionChecked(upToDate);
    }
}
