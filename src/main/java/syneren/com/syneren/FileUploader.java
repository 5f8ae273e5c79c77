/*
 * Builds a multipart/form-data body in memory, appending fields and files in call order between
 * boundary lines, and sends it only when finish is called. Header fields go straight onto the
 * connection, so they must be added before finish. finish closes the part list and writes the
 * buffered bytes to the connection. It fails on any status other than 200 and otherwise returns
 * the reply split into lines, so one instance serves one request.
 */
package syneren.com.syneren;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: headers, form fields and files are gathered as they are added, and
 * finish() sends the request and returns the lines of the reply.
 */
public class FileUploader {

    private static final String LINE_FEED = "\r\n";
    /**
     * The boundary comes from the creation time, for example "===123===", and must not appear
     * inside any field or file content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection httpConn;
    private final String charset;
    /**
     * The whole body, file contents included, is held in memory before anything is sent.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private final PrintWriter writer;

    public FileUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Text parts go through this writer in the given charset, while file bytes go straight to
        // outputStream. Flushing the writer before every raw write keeps the two in order.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) {
        // For name "a", value "b" and charset "UTF-8", this writes --===123===,
        // Content-Disposition: form-data; name="a", Content-Type: text/plain; charset=UTF-8, an
        // empty line, then b, each ended by CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // A null value is sent as an empty field.
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
                .append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Pushes the part headers into outputStream before the raw file bytes are appended after
        // them.
        writer.flush();
        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        // Copies the file in 4096-byte chunks until read returns -1.
        for (int n; (n = inputStream.read(buffer)) != -1; ) outputStream.write(buffer, 0, n);
        outputStream.flush();
        inputStream.close();
        // The CRLF after the file bytes ends the part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The closing boundary carries two trailing dashes; the writer is closed right after, so
        // no more parts can be added.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        OutputStream out = httpConn.getOutputStream();
        outputStream.writeTo(out);
        out.close();
        // getResponseCode waits for the server's reply; a non-200 status raises IOException
        // carrying the status, and no body is read.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        for (String line; (line = reader.readLine()) != null; ) response.add(line);
        reader.close();
        httpConn.disconnect();
        return response;
    }
}
