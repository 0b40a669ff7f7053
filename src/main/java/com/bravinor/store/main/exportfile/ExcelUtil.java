/*
 * Both methods catch every exception and only log it, so callers get no result to check.
 * writeObjListToExcel reopens the file made by initExcel, copies it into a writable workbook over
 * the same path and appends below the rows already there.
 */
package com.bravinor.store.main.exportfile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the parameter sheet (.xls, jxl): initExcel makes the file with one sheet and its title row,
 * writeObjListToExcel appends the rows below it.
 */
public class ExcelUtil {

    public static void initExcel(String fileName, String sheetName, String[] colName) {
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            // createWorkbook replaces any file already at this path.
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
        } catch (Exception e) {
            Log.e("ExcelUtil", "initExcel " + e);
        } finally {
            close(workbook);
        }
    }

    public static <T> void writeObjListToExcel(List<T> objList, String fileName, Context c) {
        if (objList == null || objList.isEmpty()) {
            return;
        }
        WritableWorkbook writebook = null;
        try {
            // The file must already exist, so initExcel has to run first.
            Workbook workbook = Workbook.getWorkbook(new File(fileName));
            writebook = Workbook.createWorkbook(new File(fileName), workbook);
            WritableSheet sheet = writebook.getSheet(0);
            // getRows() counts the title row: right after initExcel it is 1, so three beans land
            // on rows 1, 2 and 3.
            int row = sheet.getRows();
            for (T obj : objList) {
                // Every element must be an ExcelBean; any other type throws here, is logged, and
                // nothing is written.
                ExcelBean bean = (ExcelBean) obj;
                sheet.addCell(new Label(0, row, bean.getName()));
                sheet.addCell(new Label(1, row, bean.getData()));
                row++;
            }
            writebook.write();
            workbook.close();
        } catch (Exception e) {
            Log.e("ExcelUtil", "writeObjListToExcel " + e);
        } finally {
            close(writebook);
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                Log.e("ExcelUtil", "close " + e);
            }
        }
    }
}
