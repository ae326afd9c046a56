/*
 * Sends a multipart upload in two phases. addHeaderField and addFilePart only record into the
 * headers map and files list; finish then opens the connection, applies the headers in insertion
 * order and, when files were added, writes a body that buildBody assembles in memory. The recorded
 * headers and files are never cleared, so a second finish call resends them.
 */
package com.norlazo.clientLibrary.PersonalInformation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one HTTP request with a multipart/form-data body (the profile picture upload) and returns
 * the reply's lines. The headers and files are collected first; finish() opens the connection,
 * writes the body and reads the reply. A request with no file part (e.g. DELETE) goes without a
 * body. A reply status other than 2xx throws IOException.
 */
public class MultipartUtility {

    /**
     * CRLF, which multipart uses after each header line and around each part's content.
     */
    private static final String LINE_FEED = "\r\n";
    private static final String FILE_FIELD_NAME = "file";

    private final String requestURL;
    private final String charset;
    private final String method;
    /**
     * Separates the parts, from the creation time, e.g. "----Boundary" followed by the
     * milliseconds; the body only works if these bytes never occur inside a file.
     */
    private final String boundary;
    /**
     * Keeps insertion order; adding the same header name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<File> files = new ArrayList<>();

    public MultipartUtility(String requestURL, String charset, String method) {
        this.requestURL = requestURL;
        this.charset = charset;
        this.method = method;
        this.boundary = "----Boundary" + System.currentTimeMillis();
    }

    public void addHeaderField(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Adds the file as a part named "file", with its own file name and a content type guessed
     * from that name.
     */
    public void addFilePart(File uploadFile) throws IOException {
        // Rejects null, missing or directory paths early, so buildBody can open every listed file.
        if (uploadFile == null || !uploadFile.isFile())
            throw new IOException("No file to upload: " + uploadFile);
        files.add(uploadFile);
    }

    public List<String> finish() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        try {
            if (!files.isEmpty()) {
                // Built whole before the stream opens so its exact length is known for
                // fixed-length streaming; every file is held in memory at once.
                byte[] body = buildBody();
                connection.setDoOutput(true);
                // Set after the header loop, so it replaces any Content-Type given through
                // addHeaderField.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }

            int status = connection.getResponseCode();
            // E.g. 204 passes, while 304 or 404 throw.
            if (status < 200 || status >= 300)
                throw new IOException("Server returned status " + status);

            List<String> response = new ArrayList<>();
            // Read as text in the constructor's charset; an empty reply gives an empty list.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            return response;
        } finally {
            // Runs on success and on every exception, including the status check.
            connection.disconnect();
        }
    }

    private byte[] buildBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (File file : files) {
            // E.g. "photo.jpg" gives image/jpeg; an unknown extension gives null and falls back
            // below.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null)
                contentType = "application/octet-stream";
            writeText(body, "--" + boundary + LINE_FEED);
            writeText(body, "Content-Disposition: form-data; name=\"" + FILE_FIELD_NAME
                    + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED);
            writeText(body, "Content-Type: " + contentType + LINE_FEED);
            writeText(body, "Content-Transfer-Encoding: binary" + LINE_FEED);
            // The blank line ends the part's headers; the raw file bytes follow.
            writeText(body, LINE_FEED);

            InputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            writeText(body, LINE_FEED);
        }
        // The trailing "--" marks the last boundary.
        writeText(body, "--" + boundary + "--" + LINE_FEED);
        return body.toByteArray();
    }

    private void writeText(ByteArrayOutputStream out, String text) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, an IOException.
        out.write(text.getBytes(charset));
    }
}
