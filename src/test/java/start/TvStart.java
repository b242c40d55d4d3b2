package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import object.Api;
import standin.BackendServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: runs the app as a person at the TV would (README). Not a test: start.sh runs it.
 * Reads the remote's keys from the file named by -Dstart.input (standard input by default), one per
 * line, and prints the screen after each; `login ACCOUNT PASSWORD` does the phone's part of the QR login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart {
    static final String END = "\u0000end";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(TvStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        try {
            AndroidHost.server();
        } catch (IllegalStateException e) {
            System.out.println("backend stand-in: using the one already running on port " + BackendServer.DEFAULT_PORT);
        }
        AndroidHost host = new AndroidHost().createProviders();
        String bdPhone = System.getProperty("start.bd", "");
        if (!bdPhone.isEmpty()) {
            host.registerBdBox(bdPhone);
        }
        BlockingQueue<String> lines = readLines(System.getProperty("start.input", "/dev/stdin"));
        ScreenText screen = new ScreenText();
        host.launch();
        host.run(500);
        System.out.print(screen.of(host.activity()));
        while (true) {
            String line = lines.poll();
            if (line == null) {
                host.run(AndroidHost.STEP_MS * 5);
                continue;
            }
            if (line.equals(END) || line.trim().equalsIgnoreCase("quit")) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            switch (words[0].toLowerCase()) {
                case "wait":
                    host.run((long) (Double.parseDouble(words[1]) * 1000));
                    break;
                case "shot":
                    shot(host, words[1]);
                    break;
                case "login":
                    // The phone's part of the QR login: the request a phone sends after scanning the box's QR.
                    String login = new Api(host.app).requestLoginByScanner(AndroidHost.BOX_ID)
                            + "&account=" + URLEncoder.encode(words[1], "UTF-8") + "&password=" + URLEncoder.encode(words[2], "UTF-8");
                    try (InputStream in = new URL(login).openStream()) {
                        System.out.println("phone's QR login, the stand-in answers: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    break;
                case "push":
                    // What the push service delivers when the phone has logged this box in.
                    host.app.sendBroadcast(new Intent("FMSR").putExtra("from", "push").putExtra("act", 2));
                    host.run(500);
                    break;
                default:
                    int key = keyCode(words[0]);
                    if (key == KeyEvent.KEYCODE_UNKNOWN) {
                        System.out.println("unknown key: " + words[0]);
                        continue;
                    }
                    host.press(key);
                    host.run(300);
            }
            System.out.print(screen.of(host.activity()));
        }
        System.exit(0);
    }

    static int keyCode(String word) {
        switch (word.toUpperCase()) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            default:
                return word.matches("[0-9]") ? KeyEvent.KEYCODE_0 + Integer.parseInt(word) : KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    static void shot(AndroidHost host, String file) throws Exception {
        View root = AndroidHost.dialog() != null ? AndroidHost.dialog().getWindow().getDecorView()
                : host.activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    static BlockingQueue<String> readLines(String path) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }
}
