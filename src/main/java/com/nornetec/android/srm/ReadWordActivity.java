/*
 * Builds the HTML fragment for a downloaded Word file, reading .docx names through XWPFDocument
 * and all other names through the binary-format WordExtractor, then emitting one paragraph element
 * per paragraph.
 */
package com.nornetec.android.srm;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * 查看word文件
 */
public class ReadWordActivity extends ReadFileActivity {

    /**
     * 每个段落一个<p>
     */
    @Override
    protected String toHtml(File file) throws Exception {
        List<String> paragraphs = new ArrayList<String>();
        InputStream in = new FileInputStream(file);
        try {
            // The choice is by file name only and ignores case, so REPORT.DOCX takes the XWPF path
            // while anything not ending in docx, such as a .doc, goes to WordExtractor.
            if (file.getName().toLowerCase().endsWith("docx")) {
                for (XWPFParagraph paragraph : new XWPFDocument(in).getParagraphs()) {
                    paragraphs.add(paragraph.getText());
                }
            } else {
                paragraphs.addAll(Arrays.asList(new WordExtractor(in).getParagraphText()));
            }
        } finally {
            // Closed in finally so the file handle is released even when parsing throws; the
            // exception still propagates to the caller.
            in.close();
        }
        StringBuilder html = new StringBuilder();
        for (String paragraph : paragraphs) {
            // Each paragraph is trimmed and HTML-escaped, so the text " a < b " becomes <p>a &lt;
            // b</p>; an empty paragraph still produces an empty <p></p>.
            html.append("<p>").append(TextUtils.htmlEncode(paragraph.trim())).append("</p>");
        }
        return html.toString();
    }
}
