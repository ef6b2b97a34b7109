/*
 * Renders every sheet of a spreadsheet file as HTML: a heading with the sheet name, then a
 * bordered table with one row per sheet row holding each cell's displayed text.
 */
package com.nornetec.android.srm;

import android.text.TextUtils;

import java.io.File;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 查看excel文件
 */
public class ReadExcelActivity extends ReadFileActivity {

    /**
     * 每个sheet一个表格
     */
    @Override
    protected String toHtml(File file) throws Exception {
        StringBuilder html = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        // Opened with no password and read-only.
        Workbook workbook = WorkbookFactory.create(file, null, true);
        try {
            for (Sheet sheet : workbook) {
                html.append("<h3>").append(TextUtils.htmlEncode(sheet.getSheetName())).append("</h3><table border=\"1\">");
                for (Row row : sheet) {
                    html.append("<tr>");
                    // getLastCellNum is one past the last cell index, or -1 for a row with no
                    // cells, which then yields an empty tr; missing cells format as empty text.
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        html.append("<td>").append(TextUtils.htmlEncode(formatter.formatCellValue(row.getCell(i)))).append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
            }
        } finally {
            workbook.close();
        }
        return html.toString();
    }
}
