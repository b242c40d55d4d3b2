/*
 * Collects channel-number digits and, once no new digit arrives for a while, hands the zero-padded
 * number to the listener. Each inputNumber appends a digit, echoes the partial number through
 * inputChannelNumber and restarts a shared countdown. A single background thread counts that down
 * and then posts to a Handler. The Handler empties the buffer, left-pads the number with zeros to
 * Settings.CHANNEL_NUMBER_MAX_LENGTH and calls getChannelNumber.
 */
package object;

import android.os.Handler;
import android.os.Message;

import basic.BasicThread;

import object.setting.Settings;

/**
 * 換頻道的數字鍵
 */
public class NumberKey {
    final int DELAY = 1_000;
    final int WAIT_TIME = 100;
    String number = "";
    int delay;
    NumberKeyListener numberKeyListener;
    NumberKeyThread numberKeyThread;

    public NumberKey(NumberKeyListener numberKeyListener) {
        this.numberKeyListener = numberKeyListener;
        // The Handler is created on the constructing thread, so getChannelNumber runs there rather
        // than on the countdown thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String number = NumberKey.this.number;
                    NumberKey.this.number = "";
                    // For example, with a maximum length of 3 the input "7" is delivered as "007".
                    while (number.length() < Settings.CHANNEL_NUMBER_MAX_LENGTH) {
                        number = "0" + number;
                    }
                    NumberKey.this.numberKeyListener.getChannelNumber(number);
                } catch (Exception e) {
                }
            }
        };
    }


    public void inputNumber(int number) {
        // Once the buffer is full, further digits are dropped and they do not restart the
        // countdown.
        if (this.number.length() == Settings.CHANNEL_NUMBER_MAX_LENGTH)
            return;
        this.number += String.valueOf(number);
        // Every accepted digit restarts the full wait: ten 100 ms steps, so the number is sent
        // about one second after its last digit.
        delay = DELAY;
        numberKeyListener.inputChannelNumber(this.number);
        if (numberKeyThread == null) {
            numberKeyThread = new NumberKeyThread();
            numberKeyThread.start();
        }
    }

    public void off() {
        if (numberKeyThread != null && numberKeyThread.isAlive()) {
            numberKeyThread.close();
        }
        // The closed thread ends without sending, so the next digit starts a new countdown.
        numberKeyThread = null;
    }

    Handler handler;

    class NumberKeyThread extends BasicThread {
        @Override
        public void run() {
            flag = true;
            while (delay > 0 && flag) {
                delay -= WAIT_TIME;
                toSleep(WAIT_TIME);
            }
            if (!flag) return;
            handler.sendEmptyMessage(0);
            // Clearing the field after sending lets the next digit start a new thread.
            numberKeyThread = null;
        }
    }

    public interface NumberKeyListener {
        void inputChannelNumber(String number);

        void getChannelNumber(String number);
    }

}
