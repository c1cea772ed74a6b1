package seltavan.app.model.jsonclasses;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that streams an InputStream instead of reading it into memory. Its length is
 * unknown, so it is sent chunked, and the stream can be read only once: a retried call has no
 * body left to send.
 */
public class InputStreamRequestBody extends RequestBody {
    private final MediaType mediaType;
    private final InputStream inputStream;

    private InputStreamRequestBody(MediaType mediaType, InputStream inputStream) {
        this.mediaType = mediaType;
        this.inputStream = inputStream;
    }

    /**
     * The stream is wrapped as it is. Writing the body reads it to the end and closes it, so the
     * caller cannot use it again.
     */
    public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
        return new InputStreamRequestBody(mediaType, inputStream);
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // -1 tells OkHttp the length is unknown, so no Content-Length header is sent and the body
        // goes out chunked.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The stream is closed once it has been written.
        try (Source source = Okio.source(inputStream)) {
            sink.writeAll(source);
        }
    }
}
