/*
 * Extracts every entry of a zip into destDir, creating folders as needed and overwriting files
 * that already exist. Each entry's canonical path must equal destDir or lie below it; otherwise
 * the method throws, and files from earlier entries stay written.
 */
package com.nornetec.android.srm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressFile {

    /**
     * 解压zip文件到指定目录
     */
    public static void unzip(String zipPath, String destDir) throws Exception {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                // Canonical paths resolve "..": with destDir "/d", entry "../x" becomes "/x" and
                // is rejected, and requiring the separator stops "/dx/y" from passing as inside
                // "/d".
                String destPath = new File(destDir).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new Exception("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                int count;
                while ((count = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
            }
        } finally {
            zis.close();
        }
    }
}
