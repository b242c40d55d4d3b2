/*
 * Maps an Android key code to a single channel digit. Number keys give their own value, letters
 * follow a phone keypad, slash and period give 1, and every other key gives -1.
 */
package object;

import static android.view.KeyEvent.*;

/**
 * 把按鍵代碼轉成數字鍵
 */
public class NumberKeyTranslate {
    public static int translate(int keyCode) {
        if (keyCode >= KEYCODE_0 && keyCode <= KEYCODE_9) {
            // Relies on KEYCODE_0 to KEYCODE_9 being consecutive, so KEYCODE_7 minus KEYCODE_0 is
            // 7.
            return keyCode - KEYCODE_0;
        }
        // 字母鍵依電話鍵盤排列對應到數字
        if (keyCode >= KEYCODE_A && keyCode <= KEYCODE_Z) {
            // For example, KEYCODE_S falls in the P–S group and returns 7.
            switch (keyCode) {
                case KEYCODE_A:
                case KEYCODE_B:
                case KEYCODE_C:
                    return 2;
                case KEYCODE_D:
                case KEYCODE_E:
                case KEYCODE_F:
                    return 3;
                case KEYCODE_G:
                case KEYCODE_H:
                case KEYCODE_I:
                    return 4;
                case KEYCODE_J:
                case KEYCODE_K:
                case KEYCODE_L:
                    return 5;
                case KEYCODE_M:
                case KEYCODE_N:
                case KEYCODE_O:
                    return 6;
                case KEYCODE_P:
                case KEYCODE_Q:
                case KEYCODE_R:
                case KEYCODE_S:
                    return 7;
                case KEYCODE_T:
                case KEYCODE_U:
                case KEYCODE_V:
                    return 8;
                case KEYCODE_W:
                case KEYCODE_X:
                case KEYCODE_Y:
                case KEYCODE_Z:
                    return 9;
                default:
                    break;
            }
        }
        // No letter reaches this point, because all 26 letters from A to Z have a case above.
        if (keyCode == KEYCODE_SLASH ||
                keyCode==KEYCODE_PERIOD) {
            return 1;
        }
        // Callers get -1 for any key that carries no digit and must check for it before using the
        // value.
        return -1;
    }
}
