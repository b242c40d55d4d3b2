/*
 * Keeps a rolling list of log lines. On each new line it joins them with newlines and hands the
 * whole text to the listener; clear empties the list and sends an empty string.
 */
package object;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import object.setting.Settings;

public class LogCenter {
    LogCenterListener logCenterListener;

    public LogCenter(LogCenterListener logCenterListener) {
        this.logCenterListener = logCenterListener;
        logs = new ArrayList<String>();
    }

    List<String> logs;

    public void clear() {
        logs.clear();
        logCenterListener.getLogFromCenter("");
    }


    synchronized public void log(String log) {
        // Trimming happens before the add, so the list can reach LOG_MAX_LINES + 1 lines.
        while (logs.size() > Settings.LOG_MAX_LINES) {
            logs.remove(0);
        }
        logs.add(log);
        String string = "";
        Iterator<String> iterator = logs.iterator();
        if (iterator==null) return;
        while (iterator.hasNext()) {
            string += iterator.next();
            if (iterator.hasNext()) string += "\n";
        }
        logCenterListener.getLogFromCenter(string);
    }

    public interface LogCenterListener {
        void getLogFromCenter(String logString);
    }
}
