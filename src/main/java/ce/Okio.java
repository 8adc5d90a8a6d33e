/*
 * Gives static methods under this package's Okio name that each pass their argument straight to
 * okio.Okio. No state is kept, so buffering, socket handling and thrown IOExceptions all come from
 * okio itself. Each buffer overload wraps the given sink or source without copying data.
 */
package ce;

import java.io.IOException;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Sink;
import okio.Source;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static shortcuts; each passes its argument unchanged to okio.Okio and returns the result.
 */
public final class Okio {

    public static final BufferedSink buffer(Sink sink) {
        return okio.Okio.buffer(sink);
    }

    public static final BufferedSource buffer(Source source) {
        return okio.Okio.buffer(source);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError e) {
        return okio.Okio.isAndroidGetsocknameError(e);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return okio.Okio.sink(socket);
    }

    public static final Source source(InputStream inputStream) {
        return okio.Okio.source(inputStream);
    }

    public static final Source source(Socket socket) throws IOException {
        return okio.Okio.source(socket);
    }
}
