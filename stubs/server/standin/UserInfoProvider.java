/*
 * Stand-in for the other app on BD boxes that serves the box's user
 * (content://com.instudio.user_info/login_info): one row of user_id, token, device_code and phone,
 * each AES/CBC/PKCS5 + Base64 with the app's k and iv (keys.json holds the same placeholders).
 * The start registers it with a BD user of bd_users.json; without it the box is an OTT box.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.instudio.user_info";
    static final String[] COLUMNS = {"user_id", "token", "device_code", "phone"};
    /** The phone of the BD user this box belongs to. */
    public static String phone;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        try {
            File data = new File(System.getProperty("standin.data", "stubs/data"));
            JsonObject keys = read(new File(data, "keys.json")).getAsJsonObject();
            for (JsonElement e : read(new File(data, "bd_users.json")).getAsJsonArray()) {
                JsonObject user = e.getAsJsonObject();
                if (user.get("phone").getAsString().equals(phone)) {
                    Object[] row = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        row[i] = encrypt(keys, user.get(COLUMNS[i]).getAsString());
                    }
                    cursor.addRow(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return cursor;
    }

    static String encrypt(JsonObject keys, String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(keys.get("k").getAsString().getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(keys.get("iv").getAsString().getBytes(StandardCharsets.US_ASCII)));
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    static JsonElement read(File file) throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
