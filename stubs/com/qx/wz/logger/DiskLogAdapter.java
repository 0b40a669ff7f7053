// Stands in for the SDK's shaded logger (com.orhanobut:logger API, not served): writes through a CsvFormatStrategy.
package com.qx.wz.logger;

public class DiskLogAdapter implements LogAdapter {

    private final CsvFormatStrategy strategy;

    public DiskLogAdapter(CsvFormatStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void log(int priority, String tag, String message) {
        strategy.log(priority, tag, message);
    }
}
