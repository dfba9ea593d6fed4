package Utils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that, once it has been written out, tells its listener how many bytes that was.
 */
public class AndroidMultipartEntitity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultipartEntitity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        listener.transferred(getContentLength());
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
