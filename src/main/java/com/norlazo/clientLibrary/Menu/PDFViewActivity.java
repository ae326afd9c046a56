/*
 * Downloads a PDF and shows it full screen. onCreate picks the source: perks data from
 * DataManager, a caller-given url and title, or the default terms constant. It then starts
 * DownloadFileFromURL, which shows a loader and arms a timeout on the main thread. The task copies
 * the URL's bytes into a cache file in the background, then either loads that file into the
 * PDFView or finishes the activity. isFileAsBeenDownload is the flag shared by the timer and the
 * completion step.
 */
package com.norlazo.clientLibrary.Menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.norlazo.clientLibrary.BaseObjects.BaseActivity;
import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.DataManager;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PDFViewActivity extends BaseActivity {
    PDFView pdfView;
    TextView toolbarText;
    String file_url = "";

    /**
     * Set false when a download starts and true when it completes, whether or not it succeeded;
     * the timeout closes the screen only while it is still false.
     */
    boolean isFileAsBeenDownload;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_agreement);

        initViews();

        Intent intent = getIntent();
        if (intent.getBooleanExtra("fromPerks", false)){
            // If perkList is null, file_url and the toolbar text keep their initial values.
            if (DataManager.getInstance().perkList != null){
                file_url = DataManager.getInstance().perkList.getTermsUrl();
                toolbarText.setText(DataManager.getInstance().perkList.getTermsDesc());
            }
        } else if (intent.getBooleanExtra("fromRewardProgram", false)) {
            file_url = intent.getStringExtra("url");
            toolbarText.setText(intent.getStringExtra("title"));
        }else {
            // On this default path the toolbar text stays as the layout sets it.
            file_url = Constatns.TERMS_N_CONDITIONS_URL;
        }

        GlobalFunctionManager.showLongLog("URL", file_url);

        new DownloadFileFromURL().execute(file_url);


    }

    private void initViews(){
        pdfView = (PDFView)findViewById(R.id.pdf_view);
        toolbarText = (TextView) findViewById(R.id.toolbar_text);
    }

    /**
     * The task is an inner class, so it reads the activity's fields and views directly; the lint
     * warning about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<Object, Object, Object> {
        /**
         * Shows the loader and closes the screen if the download
         * has not finished within a minute
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isFileAsBeenDownload = false;
            IndicatorManager.showIndication(PDFViewActivity.this, getResources().getString(R.string.download_content));
            // new Handler() binds to the main looper here because onPreExecute runs on the UI
            // thread, so the timer and onPostExecute touch the flag on the same thread; 60000 ms
            // is 60 seconds.
            new Handler().postDelayed(() -> {
                if (!isFileAsBeenDownload){
                    finish();
                }
            },60000);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected Object doInBackground(Object... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL((String) f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                File file = new File(getCacheDir(), "file.pdf");
                // Every download writes to the same file.pdf in the cache directory, replacing the
                // previous one.
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];

                // read returns up to 4096 bytes per call and -1 at end of stream; for example, a
                // 10,000-byte body can arrive as 4096, 4096 and 1808 bytes.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return file;

            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, falls through to return
                // null, which makes onPostExecute finish the activity.
                e.printStackTrace();
            } finally {
                // closeQuietly skips null streams and swallows IOException, so the finally block
                // also closes streams on the failure path without replacing the original error.
                closeQuietly(output);
                closeQuietly(input);
            }

            return null;
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Object file) {
            isFileAsBeenDownload = true;
            IndicatorManager.hideIndication();
            if (file != null){
                pdfView.fromFile((File) file)
                        .enableAntialiasing(true)
                        .scrollHandle(null)
                        .enableAnnotationRendering(false)
                        .load();
            }else {
                finish();
            }


        }

    }



}
