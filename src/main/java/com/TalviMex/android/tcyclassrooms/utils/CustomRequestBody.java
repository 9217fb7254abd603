/*
 * Streams a file as an OkHttp request body in 2048-byte chunks, flushing after each so progress
 * follows what the sink took. Whenever the whole percent sent changes, the listener hears the new
 * value. A last call with 100 follows unless 100 was already reported.
 */
package com.TalviMex.android.tcyclassrooms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A file's body that reports to its listener the percent sent each time it changes, ending at 100. */
public class CustomRequestBody extends RequestBody {
    private final File file;
    private final MediaType contentType;
    private final ProgressListener listener;

    public interface ProgressListener {
        void transferred(int percentage);
    }

    public CustomRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = MediaType.parse(contentType);
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length(), sent = 0;
        int reported = -1;
        byte[] buffer = new byte[2048];
        try (InputStream in = new FileInputStream(file)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, read);
                sink.flush();
                sent += read;
                // Integer percent, rounded down: for 10000 bytes, after the first 2048 it is
                // 204800/10000 = 20.
                int percentage = (int) (sent * 100 / total);
                // Repeats are dropped, so each reported value differs from the one before.
                if (percentage != reported)
                    listener.transferred(reported = percentage);
            }
        }
        // An empty file never enters the loop, so its only report is this 100 and the division
        // above is not reached.
        if (reported != 100)
            listener.transferred(100);
    }
}
