/*
 * Builds a multipart/form-data POST over one HttpURLConnection. The constructor opens the
 * connection and its output stream, addFormField and addFilePart append parts that each start with
 * a boundary built from the current time, and finishRequest writes the closing boundary and reads
 * the reply. Text goes through the PrintWriter while file bytes go straight to the underlying
 * stream, so each step flushes the writer before the other stream writes. Parts must be added
 * before finishRequest, which closes the writer.
 */
package com.solvenor.faceaging.processing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploader {
    /**
     * Built from the current time between asterisks; the same value goes in the Content-Type
     * header and before every part.
     */
    private final String boundary;
    private static final String LINE_END = "\r\n";
    private HttpURLConnection connection;
    private String charset;

    private OutputStream outputStream;
    private PrintWriter writer;


    public MultipartUploader(String url, String charset) throws IOException {
        this.charset = charset;
        boundary = "*****" + System.currentTimeMillis() + "*****";
        URL urlObject = new URL(url);
        connection = (HttpURLConnection) urlObject.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "CodeJava Agent");
        connection.setRequestProperty("Test", "Bonjour");
        // getOutputStream connects, so every request property has to be set before this line.
        outputStream = connection.getOutputStream();
        // Autoflush acts only on println, printf and format, not on append, so each method flushes
        // explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_END);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append(LINE_END);
        writer.append("Content-Type: text/plain; charset=" + charset).append(
                LINE_END);
        writer.append(LINE_END);
        writer.append(value).append(LINE_END);
        writer.flush();
    }


    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append(LINE_END);
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName
                        + "\"; filename=\"" + fileName + "\"")
                .append(LINE_END);
        writer.append(
                "Content-Type: "
                        + URLConnection.guessContentTypeFromName(fileName))
                .append(LINE_END);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_END);
        writer.append(LINE_END);
        writer.flush();

        // Bytes bypass the writer, so the part header must be flushed first or it would reach the
        // stream after the file data.
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // Ends the file part with a line break, so the next boundary starts on its own line.
        writer.append(LINE_END);
        writer.flush();
    }


    /**
     * Writes name: value as a line in the body at the current position, not as a header on the
     * connection.
     */
    public void addHeaderField(String name, String value) {
        writer.append(name + ": " + value).append(LINE_END);
        writer.flush();
    }


    public List<String> finishRequest() throws IOException {
        List<String> response = new ArrayList<String>();
        // Writes a line end, then the closing boundary marked by two trailing dashes.
        writer.append(LINE_END).flush();
        writer.append("--" + boundary + "--").append(LINE_END);
        writer.close();
        // getResponseCode finishes sending and waits for the reply; any status other than 200,
        // including other 2xx codes, leads to an IOException carrying the server's message.
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The body is collected line by line without line terminators.
                response.add(line);
            }
            reader.close();
            connection.disconnect();
        } else {
            throw new IOException("Server returned non-OK status: " + status + " ;Message: " + connection.getResponseMessage());
        }
        return response;
    }

}
