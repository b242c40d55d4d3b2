package basic;

public class BasicThread extends Thread {

    public boolean flag;

    public void close() {
        this.flag = false;
        toNotify();
    }

    /**
     * 通知继续, 使用这里的方法可以执行唤醒
     */
    public void toNotify() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * 停止
     *
     * @param time 毫秒
     */
    public synchronized void toSleep(long time) {
        try {
            // wait, not sleep, so that toNotify and close wake it and need not wait for the monitor.
            wait(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止, 必须使用 toNotify() 或 close() 唤醒
     */
    public void toWait() {
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
