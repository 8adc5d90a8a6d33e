package ce;

import java.io.IOException;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static shortcuts; each passes its argument unchanged to okio.Okio and returns the result.
 */
public final class m_2 {

    public static final BufferedSink a(Sink sink) {
        return Okio.buffer(sink);
    }

    public static final BufferedSource b(Source source) {
        return Okio.buffer(source);
    }

    public static final boolean c(AssertionError e) {
        return Okio.isAndroidGetsocknameError(e);
    }

    public static final Sink d(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    public static final Source e(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    public static final Source f(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
