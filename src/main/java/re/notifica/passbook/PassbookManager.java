/*
 * Keeps the device's wallet of passes in the database and fetches passes from the push API.
 * Database writes and network fetches run one at a time on a single background thread, in the
 * order they were requested. Each result and each failure is posted to the main thread through one
 * handler. isInWallet, by contrast, reads the database on the calling thread.
 */
package re.notifica.passbook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.database.dao.PassDao;
import re.notifica.database.entity.PassEntity;

/**
 * The wallet and the push API's passes. Callbacks run on the main thread.
 */
public class PassbookManager {
    private final PassDao passDao;
    /**
     * A single thread, so an add followed by a remove of the same pass runs in that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PassbookManager(PassDao passDao) {
        this.passDao = passDao;
    }

    public boolean isInWallet(Passbook pass) {
        if (pass == null) {
            return false;
        }
        for (PassEntity entity : passDao.getPasses()) {
            // Compares serial numbers only, since serial_number is the passes table's key.
            if (pass.getSerialNumber().equals(entity.getSerialNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the pass with the given serial from the push API.
     */
    public void fetchPassbook(String serial, NotificareCallback<Passbook> callback) {
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        Notificare.shared().getPushApiBaseUrl() + "/pass/forserial/" + serial).openConnection();
                // Any status other than 200, including other 2xx codes, ends in onError with the
                // status in the message.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    fail(callback, "the push API answered " + connection.getResponseCode() + " for pass " + serial);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Reads the whole response body into memory until the stream reports its end.
                    for (int count; (count = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, count);
                    }
                }
                Passbook pass = new Passbook(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
                mainHandler.post(() -> callback.onSuccess(pass));
            } catch (Exception e) {
                // Bad URLs, I/O errors and JSON parse failures all arrive here and become one
                // onError carrying the exception's message.
                fail(callback, "could not fetch pass " + serial + ": " + e.getMessage());
            }
        });
    }

    public void addPass(Passbook pass, NotificareCallback<Boolean> callback) {
        PassEntity entity = PassEntity.from(pass);
        // A null entity means the pass could not be converted. The error still goes through fail,
        // so the callback runs on the main thread in every case.
        if (entity == null) {
            fail(callback, "pass " + pass.getSerialNumber() + " has a date that cannot be read");
            return;
        }
        executor.execute(() -> {
            passDao.insert(entity);
            mainHandler.post(() -> callback.onSuccess(true));
        });
    }

    public void removePass(Passbook pass, NotificareCallback<Boolean> callback) {
        // Only the serial number, the passes table's primary key, is set on the entity given to
        // delete.
        PassEntity entity = new PassEntity();
        entity.setSerialNumber(pass.getSerialNumber());
        executor.execute(() -> {
            // A count of zero means no stored pass had that serial; this is reported as success
            // with the value false.
            boolean removed = passDao.delete(entity) > 0;
            mainHandler.post(() -> callback.onSuccess(removed));
        });
    }

    private void fail(NotificareCallback<?> callback, String reason) {
        mainHandler.post(() -> callback.onError(new NotificareError(reason)));
    }
}
