package ce;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static shortcuts; each passes its argument unchanged to o_2 or n_2 and returns the result.
 */
public final class m_2 {

    public static final c_2 a(w_2 sink) {
        return o_2.a(sink);
    }

    public static final d_2 b(y_2 source) {
        return o_2.b(source);
    }

    public static final boolean c(AssertionError e) {
        return n_2.b(e);
    }

    public static final w_2 d(Socket socket) throws IOException {
        return n_2.c(socket);
    }

    public static final y_2 e(InputStream inputStream) {
        return n_2.d(inputStream);
    }

    public static final y_2 f(Socket socket) throws IOException {
        return n_2.e(socket);
    }
}
